package com.lanrinia.timetable;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int app_window_bg = 2131034141;
        public static int ic_launcher_background = 2131034169;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165280;
        public static int ic_launcher_foreground = 2131165281;
        public static int splash = 2131165297;
        public static int splash_blank = 2131165298;
        public static int splash_branding = 2131165299;
        public static int splash_full = 2131165300;
        public static int splash_icon = 2131165301;
        public static int widget_bg = 2131165305;
        public static int widget_clock = 2131165306;
        public static int widget_pin = 2131165307;
        public static int widget_small_bg = 2131165308;
    }

    public static final class id {
        private id() {}

        public static int widget_accent = 2131230912;
        public static int widget_count = 2131230913;
        public static int widget_count_label = 2131230914;
        public static int widget_course = 2131230915;
        public static int widget_day = 2131230916;
        public static int widget_first = 2131230917;
        public static int widget_headline = 2131230918;
        public static int widget_last = 2131230919;
        public static int widget_lines = 2131230920;
        public static int widget_open = 2131230921;
        public static int widget_period = 2131230922;
        public static int widget_place = 2131230923;
        public static int widget_placeholder = 2131230924;
        public static int widget_root = 2131230925;
        public static int widget_time = 2131230926;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int widget_day = 2131427374;
        public static int widget_large = 2131427375;
        public static int widget_line = 2131427376;
        public static int widget_small = 2131427377;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131558428;
        public static int custom_url_scheme = 2131558436;
        public static int package_name = 2131558438;
        public static int title_activity_main = 2131558441;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131623941;
        public static int AppTheme_NoActionBar = 2131623942;
        public static int AppTheme_NoActionBarLaunch = 2131623943;
        public static int AppTheme_Silent = 2131623944;
    }

    public static final class xml {
        private xml() {}

        public static int config = 2131755008;
        public static int file_paths = 2131755009;
        public static int widget_day_info = 2131755010;
    }
}
