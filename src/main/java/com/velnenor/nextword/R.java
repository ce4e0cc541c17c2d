package com.velnenor.nextword;

public final class R {
    public static final class array {
        public static final int auto_pick_suggestion_aggressiveness_values = 2131427334;
        public static final int next_word_dictionary_type_values = 2131427344;
        public static final int next_word_suggestion_aggressiveness_values = 2131427346;
    }
    public static final class attr {
        public static final int font = 2130772422;
        public static final int fontProviderAuthority = 2130772415;
        public static final int fontProviderCerts = 2130772418;
        public static final int fontProviderFetchStrategy = 2130772419;
        public static final int fontProviderFetchTimeout = 2130772420;
        public static final int fontProviderPackage = 2130772416;
        public static final int fontProviderQuery = 2130772417;
        public static final int fontStyle = 2130772421;
        public static final int fontWeight = 2130772423;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131689475;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131755008;
        public static final int notification_icon_bg_color = 2131755144;
        public static final int notification_material_background_media_default_color = 2131755145;
        public static final int primary_text_default_material_dark = 2131755150;
        public static final int ripple_material_light = 2131755157;
        public static final int secondary_text_default_material_dark = 2131755158;
        public static final int secondary_text_default_material_light = 2131755159;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131558606;
        public static final int compat_button_inset_vertical_material = 2131558607;
        public static final int compat_button_padding_horizontal_material = 2131558608;
        public static final int compat_button_padding_vertical_material = 2131558609;
        public static final int compat_control_corner_material = 2131558610;
        public static final int notification_action_icon_size = 2131558666;
        public static final int notification_action_text_size = 2131558667;
        public static final int notification_big_circle_margin = 2131558668;
        public static final int notification_content_margin_start = 2131558506;
        public static final int notification_large_icon_height = 2131558669;
        public static final int notification_large_icon_width = 2131558670;
        public static final int notification_main_column_padding_top = 2131558507;
        public static final int notification_media_narrow_margin = 2131558508;
        public static final int notification_right_icon_size = 2131558671;
        public static final int notification_right_side_padding_top = 2131558504;
        public static final int notification_small_icon_background_padding = 2131558672;
        public static final int notification_small_icon_size_as_large = 2131558673;
        public static final int notification_subtext_size = 2131558674;
        public static final int notification_top_pad = 2131558675;
        public static final int notification_top_pad_large_text = 2131558676;
    }
    public static final class drawable {
        public static final int notification_action_background = 2130838010;
        public static final int notification_bg = 2130838011;
        public static final int notification_bg_low = 2130838012;
        public static final int notification_bg_low_normal = 2130838013;
        public static final int notification_bg_low_pressed = 2130838014;
        public static final int notification_bg_normal = 2130838015;
        public static final int notification_bg_normal_pressed = 2130838016;
        public static final int notification_icon_background = 2130838018;
        public static final int notification_template_icon_bg = 2130838145;
        public static final int notification_template_icon_low_bg = 2130838146;
        public static final int notification_tile_bg = 2130838020;
        public static final int notify_panel_notification_icon_bg = 2130838021;
    }
    public static final class id {
        public static final int action0 = 2131820996;
        public static final int action_container = 2131820993;
        public static final int action_divider = 2131821000;
        public static final int action_image = 2131820994;
        public static final int action_text = 2131820995;
        public static final int actions = 2131821009;
        public static final int async = 2131820654;
        public static final int blocking = 2131820655;
        public static final int cancel_action = 2131820997;
        public static final int chronometer = 2131821005;
        public static final int end_padder = 2131821011;
        public static final int forever = 2131820656;
        public static final int icon = 2131820661;
        public static final int icon_group = 2131821010;
        public static final int info = 2131821006;
        public static final int italic = 2131820614;
        public static final int line1 = 2131820560;
        public static final int line3 = 2131820561;
        public static final int media_actions = 2131820999;
        public static final int normal = 2131820605;
        public static final int notification_background = 2131821007;
        public static final int notification_main_column = 2131821002;
        public static final int notification_main_column_container = 2131821001;
        public static final int right_icon = 2131821008;
        public static final int right_side = 2131821003;
        public static final int status_bar_latest_event_content = 2131820998;
        public static final int tag_transition_group = 2131820575;
        public static final int text = 2131820576;
        public static final int text2 = 2131820577;
        public static final int time = 2131821004;
        public static final int title = 2131820583;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131492877;
        public static final int status_bar_notification_info_maxnum = 2131492957;
    }
    public static final class layout {
        public static final int notification_action = 2131034249;
        public static final int notification_action_tombstone = 2131034250;
        public static final int notification_media_action = 2131034251;
        public static final int notification_media_cancel_action = 2131034252;
        public static final int notification_template_big_media = 2131034253;
        public static final int notification_template_big_media_custom = 2131034254;
        public static final int notification_template_big_media_narrow = 2131034255;
        public static final int notification_template_big_media_narrow_custom = 2131034256;
        public static final int notification_template_custom_big = 2131034257;
        public static final int notification_template_icon_group = 2131034258;
        public static final int notification_template_lines_media = 2131034259;
        public static final int notification_template_media = 2131034260;
        public static final int notification_template_media_custom = 2131034261;
        public static final int notification_template_part_chronometer = 2131034262;
        public static final int notification_template_part_time = 2131034263;
    }
    public static final class string {
        public static final int settings_default_auto_pick_suggestion_aggressiveness = 2131362547;
        public static final int settings_default_next_word_suggestion_aggressiveness = 2131362344;
        public static final int settings_default_next_words_dictionary_type = 2131362345;
        public static final int settings_key_auto_pick_suggestion_aggressiveness = 2131362577;
        public static final int settings_key_next_word_dictionary_type = 2131362609;
        public static final int settings_key_next_word_suggestion_aggressiveness = 2131362610;
        public static final int status_bar_notification_info_overflow = 2131361836;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624076;
        public static final int TextAppearance_Compat_Notification_Info = 2131624077;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624078;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624279;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624280;
        public static final int TextAppearance_Compat_Notification_Media = 2131624079;
        public static final int TextAppearance_Compat_Notification_Time = 2131624080;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624081;
        public static final int TextAppearance_Compat_Notification_Title = 2131624082;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624083;
        public static final int Widget_Compat_NotificationActionContainer = 2131624084;
        public static final int Widget_Compat_NotificationActionText = 2131624085;
    }
    public static final class styleable {
        public static final int[] FontFamily = { 2130772415, 2130772416, 2130772417, 2130772418, 2130772419, 2130772420 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130772421, 2130772422, 2130772423 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
