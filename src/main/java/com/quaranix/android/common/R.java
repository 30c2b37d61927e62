package com.quaranix.android.common;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0012;
    }
    public static final class string {
        public static final int app_name=0x7f0e00fd;
    }
    public static final class array {
        public static final int environment_adobe_provider_items=0x7f0b0000;
        public static final int environment_items=0x7f0b0001;
        public static final int environment_url_img_items=0x7f0b0002;
        public static final int environment_url_items=0x7f0b0003;
        public static final int sorts=0x7f0b0005;
    }
    public static final class layout {
        public static final int last_row=0x7f03002f;
    }
    public static final class id {
        public static final int last_row_description=0x7f0d00b9;
    }
    public static final class drawable {
        public static final int background_tabs=0x7f020010;
        public static final int background_tabs_diagonal=0x7f020011;
        public static final int ic_launcher=0x7f020061;
        public static final int tabs_pattern=0x7f0200a5;
        public static final int tabs_pattern_diagonal=0x7f0200a6;
    }
}
