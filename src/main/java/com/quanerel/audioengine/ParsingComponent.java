package com.quanerel.audioengine;

import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Dagger component that carries the Gson of ParsingModule.
 */
@Singleton
@Component(modules = {ParsingModule.class})
public interface ParsingComponent {
    Gson gson();
}
