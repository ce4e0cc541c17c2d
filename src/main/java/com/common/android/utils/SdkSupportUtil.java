/*
 * Reports the library identifier by prefixing the mutable static SDK_VERSION with a fixed label.
 */
package com.common.android.utils;

public class SdkSupportUtil {
    public static String SDK_VERSION = "test-sdk_support-android-lib-v2.3.14.2";

    public static String getVersion() {
        return "SdkSupportSDK:" + SDK_VERSION;
    }
}
