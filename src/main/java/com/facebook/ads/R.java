package com.facebook.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f01004f;
        public static final int adSizes = 0x7f010050;
        public static final int adUnitId = 0x7f010051;

        public static final int buttonSize = 0x7f010283;
        public static final int colorScheme = 0x7f010284;
        public static final int scopeUris = 0x7f010285;

        public static final int imageAspectRatioAdjust = 0x7f010206;
        public static final int imageAspectRatio = 0x7f010207;
        public static final int circleCrop = 0x7f010208;

        public static final int layoutManager = 0x7f010265;
        public static final int spanCount = 0x7f010266;
        public static final int reverseLayout = 0x7f010267;
        public static final int stackFromEnd = 0x7f010268;
    }

    public static final class id {
        public static final int icon_only = 2131820678;
        public static final int wide = 2131820680;
        public static final int standard = 2131820679;
        public static final int dark = 2131820681;
        public static final int light = 2131820682;
        public static final int none = 2131820603;
        public static final int normal = 2131820605;
        public static final int auto = 2131820622;
        public static final int adjust_width = 2131820668;
        public static final int wrap_content = 2131820637;
        public static final int adjust_height = 2131820667;
        public static final int text = 2131820576;
        public static final int item_touch_helper_previous_elevation = 2131820555;
        public static final int text2 = 2131820577;
        public static final int center = 2131820617;
        public static final int radio = 2131820717;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{
                0x7f01004f, 0x7f010050, 0x7f010051};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] SignInButton = new int[]{0x7f010283, 0x7f010284, 0x7f010285};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        public static final int[] LoadingImageView = new int[]{
                0x7f010206, 0x7f010207, 0x7f010208};
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;

        public static final int[] RecyclerView = new int[]{
                16842948, 16842993, 0x7f010265, 0x7f010266,
                0x7f010267, 0x7f010268, 0x7f010269, 0x7f01026a,
                0x7f01026b, 0x7f01026c, 0x7f01026d};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
    }

    public static final class string {
        public static final int common_open_on_phone = 2131361824;
        public static final int common_google_play_services_notification_ticker = 2131361816;
        public static final int common_google_play_services_unknown_issue = 2131361817;
        public static final int common_google_play_services_enable_button = 2131361809;
        public static final int common_google_play_services_enable_text = 2131361810;
        public static final int common_google_play_services_enable_title = 2131361811;
        public static final int common_google_play_services_install_button = 2131361812;
        public static final int common_google_play_services_install_text = 2131361813;
        public static final int common_google_play_services_install_title = 2131361814;
        public static final int common_google_play_services_unsupported_text = 2131361818;
        public static final int common_google_play_services_update_button = 2131361819;
        public static final int common_google_play_services_update_text = 2131361820;
        public static final int common_google_play_services_update_title = 2131361821;
        public static final int common_google_play_services_updating_text = 2131361822;
        public static final int common_google_play_services_wear_update_text = 2131361823;
        public static final int common_signin_button_text_long = 2131361826;
        public static final int common_signin_button_text = 2131361825;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_light_default = 2131755092;
        public static final int common_google_signin_btn_text_light_disabled = 2131755093;
        public static final int common_google_signin_btn_text_light_focused = 2131755094;
        public static final int common_google_signin_btn_text_light_pressed = 2131755095;
        public static final int common_google_signin_btn_text_dark_default = 2131755088;
        public static final int common_google_signin_btn_text_dark_disabled = 2131755089;
        public static final int common_google_signin_btn_text_dark_focused = 2131755090;
        public static final int common_google_signin_btn_text_dark_pressed = 2131755091;
        public static final int common_google_signin_btn_text_dark = 2131755196;
        public static final int common_google_signin_btn_text_light = 2131755197;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131624316;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837659;
        public static final int common_google_signin_btn_icon_dark = 2130837660;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837661;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837662;
        public static final int common_google_signin_btn_icon_light = 2130837665;
        public static final int common_google_signin_btn_icon_light_focused = 2130837666;
        public static final int common_google_signin_btn_icon_light_normal = 2130837667;
        public static final int common_google_signin_btn_text_dark = 2130837669;
        public static final int common_google_signin_btn_text_dark_focused = 2130837670;
        public static final int common_google_signin_btn_text_dark_normal = 2130837671;
        public static final int common_google_signin_btn_text_light = 2130837674;
        public static final int common_google_signin_btn_text_light_focused = 2130837675;
        public static final int common_google_signin_btn_text_light_normal = 2130837676;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492885;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131558661;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131558662;
        public static final int item_touch_helper_swipe_escape_velocity = 2131558663;
    }
}
