package com.quanerel.audioengine.config;

/**
 * How much the audio engine logs, from everything (VERBOSE) down to errors only (ERROR).
 */
public enum LogLevel {
    VERBOSE,
    INFO,
    WARNING,
    ERROR
}
