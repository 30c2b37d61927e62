// Stand-in for the reading engine's content iterator flags: NONE steps one character at a time.
package com.peldevo.dlreader.jni;

public final class RMContentIteratorFlags {
    public static final int NONE = 0;
}
