package com.utility.android.base;

public final class R {

    public static final class array {
        public static final int environment_adobe_provider_items = 2131427328;
        public static final int environment_items = 2131427329;
        public static final int environment_url_img_items = 2131427330;
        public static final int environment_url_items = 2131427331;
        public static final int sorts = 2131427333;
    }

    public static final class drawable {
        public static final int background_tabs = 2130837520;
        public static final int background_tabs_diagonal = 2130837521;
        public static final int ic_launcher = 2130837601;
        public static final int tabs_pattern = 2130837669;
        public static final int tabs_pattern_diagonal = 2130837670;
    }

    public static final class id {
        public static final int last_row_description = 2131558585;
    }

    public static final class layout {
        public static final int last_row = 2130903087;
    }

    public static final class string {
        public static final int app_name = 2131624189;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361810;
    }
}
