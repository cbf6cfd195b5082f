package com.DrameRo;

public final class R {
    public static final class string {
        public static final int app_name = 2131361818;
        public static final int hello_world = 2131361819;
        public static final int menu_settings = 2131361820;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427336;
        public static final int AppTheme = 2131427337;
    }
}
