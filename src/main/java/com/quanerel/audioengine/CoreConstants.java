/*
 * Shared string constants for a space, an empty string, a slash and the text forms of null and the
 * two booleans.
 */
package com.quanerel.audioengine;

public class CoreConstants {
    public static final String SPACE                = " ";
    public static final String EMPTY_STRING         = "";
    public static final String NULL                 = "null";
    public static final String TRUE                 = "true";
    public static final String FALSE                = "false";
    public static final String SLASH                = "/";

}
