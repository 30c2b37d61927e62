package com.quanerel.audioengine.model;

/**
 * One license entry of an Account; nothing reads its fields.
 */
public class ContentInfo {
}
