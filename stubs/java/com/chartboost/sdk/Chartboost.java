// Stand-in for Chartboost SDK (com.chartboost.sdk.Chartboost): no network, no cross-promotion.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        // nothing to start: the stand-in shows no cross-promotion
    }

    public static String getSDKVersion() {
        return "7.0.0";
    }
}
