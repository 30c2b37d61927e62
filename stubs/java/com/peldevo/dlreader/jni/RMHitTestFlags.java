// Stand-in for the reading engine's hit-test flags: NONE finds the character under a point,
// SELECT asks for a selectable word (PDF pages only).
package com.peldevo.dlreader.jni;

public final class RMHitTestFlags {
    public static final int NONE = 0;
    public static final int SELECT = 1;
}
