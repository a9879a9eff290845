package com.ss.bottomnavigation;

public final class R {
    private R() {}

    public static final class attr {
        public static final int mode = 2130903639;
        public static final int tab_icon = 2130903847;
        public static final int tab_text = 2130903848;
        public static final int tab_text_color = 2130903849;
        public static final int unselected_tab_icon = 2130903950;
        public static final int unselected_tab_text_color = 2130903951;

        private attr() {}
    }

    public static final class color {
        public static final int default_text_color = 2131034171;

        private color() {}
    }

    public static final class dimen {
        public static final int bottom_navigation_min_width = 2131099749;
        public static final int tab_item_icon_size = 2131100051;
        public static final int tab_item_text_size = 2131100052;

        private dimen() {}
    }

    public static final class drawable {
        public static final int tab_forground = 2131165420;

        private drawable() {}
    }

    public static final class id {
        public static final int phone = 2131231169;
        public static final int tablet = 2131231287;

        private id() {}
    }

    public static final class string {
        public static final int app_name = 2131623969;

        private string() {}
    }

    public static final class styleable {
        public static final int[] BottomNavigation = {2130903639};
        public static final int BottomNavigation_mode = 0;
        public static final int TabItem_android_icon = 0;
        public static final int TabItem_android_layout = 1;
        public static final int TabItem_android_text = 2;
        public static final int TabItem_tab_icon = 3;
        public static final int TabItem_tab_text = 4;
        public static final int TabItem_tab_text_color = 5;
        public static final int TabItem_unselected_tab_icon = 6;
        public static final int TabItem_unselected_tab_text_color = 7;
        public static final int[] TabItem = {16842754, 16842994, 16843087, 2130903847, 2130903848, 2130903849, 2130903950, 2130903951};

        private styleable() {}
    }
}
