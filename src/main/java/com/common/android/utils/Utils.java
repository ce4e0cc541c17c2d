package com.common.android.utils;

import android.content.Context;

import com.common.android.ads.tools.AdsTools;

/**
 * Network and manifest meta-data helpers of the SDK (the work is AdsTools').
 */
public class Utils {

    public static boolean checkNetwork(Context context) {
        return AdsTools.isNetworkAvailable(context);
    }

    public static String getMetaData(Context context, String key) {
        return AdsTools.getMetaData(context, key);
    }
}
