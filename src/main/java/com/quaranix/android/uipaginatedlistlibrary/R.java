package com.quaranix.android.uipaginatedlistlibrary;

/**
 * Statically defined resource ids of this library, so that the values don't
 * depend on the R class generated for the consuming project.
 */
public final class R {
    public static final class id {
        public static final int last_row_description = 0x7f0d00b9;
    };
    public static final class layout {
        public static final int last_row = 0x7f03002f;
    }; 
}
