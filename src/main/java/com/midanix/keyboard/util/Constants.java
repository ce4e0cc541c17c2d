/*
 * Holds shared string and int constants for the keyboard app: the server base address and paths,
 * request and bundle key names, screen page ids, analytics event names, and a few outside page
 * addresses. Only the feedback address is built from another constant. The rest are literals with
 * no behaviour, so renaming a value changes whatever it is sent to or matched against.
 */
package com.midanix.keyboard.util;

public class Constants {
    public static final String ROOT_URL = "http://api.sample-vendor.example";
    public static final String EXT_URL_DOWNLOAD = "/keyboard/add_downloads/";
    /**
     * Joined with the base address at compile time, so changing the base also changes this
     * address.
     */
    public static final String URL_FEEDBACK = ROOT_URL + "/feedback/add_feedback";
    /**
     * The key name and its value differ, and the value is what is used; keep it as it is unless
     * the receiving side changes too.
     */
    public static final String KEY_COUNT_DOWNLOAD = "prj_code";
    public static final String KEY_EVENT = "key_event";
    public static final String KEY_PACKAGE_NAME = "bundle_id";

    /**
     * Values for the four screen pages, which line up with the four QKB page event names below.
     */
    public static final String SCREEN_PAGE_MINE = "page_mine";
    public static final String SCREEN_PAGE_NEW = "page_new";
    public static final String SCREEN_PAGE_HOT = "page_hot";
    public static final String SCREEN_PAGE_CATEGORY = "page_category";

    public static final int REQUEST_COUNT = 10;

    public static final String URL_TICKTOCK_WEBSITE = "https://www.sample-vendor.example/";
    public static final String URL_PRIVACY_POLICY = "https://www.sample-vendor.example/privacy-policy";
    public static final String URL_TICKTOCK_FACEBOOK = "https://www.facebook.com/Sample-Vendor-000000000000000";

    public static final String EVENT_QKB_PAGE_MINE = "QKB_mine";
    public static final String EVENT_QKB_PAGE_CATEGORY = "QKB_CATE";
    public static final String EVENT_QKB_PAGE_NEW = "QKB_new";
    public static final String EVENT_QKB_PAGE_HOT = "QKB_hot";
    public static final String EVENT_GIF_BUTTON = "GIF_button";
    public static final String EVENT_GIF_IMAGE = "GIF_image";

    public static final String EVENT_SYS_SOUND = "sys_sound";
    public static final String EVENT_SYS_PREFERENCE = "sys_preference";
    public static final String EVENT_SYS_LANGUAGE = "sys_language";
    public static final String EVENT_SYS_ABOUT = "sys_about";
    public static final String EVENT_SYS_FEEDBACK = "sys_feedback";
    public static final String EVENT_SYS_RATEUS = "sys_rateus";

    /**
     * Each of these download event names ends in an underscore, as do most of the skin event names
     * below.
     */
    public static final String EVENT_SKIN_RECENT_DOWNLOAD = "skinCT_recent_";
    public static final String EVENT_SKIN_RECOMMEND_DOWNLOAD = "skinCT_recommend_";
    public static final String EVENT_SKIN_HOT_DOWNLOAD = "skinCT_hot_";
    public static final String EVENT_SKIN_CATEGORY_DOWNLOAD = "skinCT_cate_";
    public static final String EVENT_SKIN_ALSO_LIKE_DOWNLOAD = "skinCT_also_like_";
    public static final String EVENT_SKIN_MINE_DOWNLOAD = "skinCT_mine_";

    /**
     * The main-app and setting names here have no trailing underscore, unlike the other skin
     * names.
     */
    public static final String EVENT_SKIN_MAINAPP = "skin_mainapp";
    public static final String EVENT_SKIN_MINE = "skin_mine_";
    public static final String EVENT_SKIN_RECENT = "skin_recent_";
    public static final String EVENT_SKIN_RECOMMEND = "skin_recommend_";
    public static final String EVENT_SKIN_HOT = "skin_hot_";
    public static final String EVENT_SKIN_CATEGORY = "skin_cate_";
    public static final String EVENT_SKIN_SETTING = "skin_setting";

    public static final String KEY_SETTINGS_TITLE = "key_settings_title";
    public static final String KEY_SETTINGS_ITEM = "key_settings_item";

    public static final String KEY_PARAM_ID = "key_param_id";
    public static final String KEY_PARAM_THEME = "key_param_theme";
}
