// Stand-in for AdColony SDK (com.adcolony.sdk.AdColony): a plain ad service with no network.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {

    static Activity sActivity;
    static AdColonyRewardListener sRewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        sActivity = activity;
        return !TextUtils.isEmpty(appId);
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }

    public static boolean removeRewardListener() {
        sRewardListener = null;
        return true;
    }

    /** Fills a request for a non-empty zone id of a configured SDK, answering on the main thread. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (sActivity == null) {
            return false;
        }
        // No request leaves the device here, so any non-empty zone is filled; the real SDK fetches
        // an ad over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(zoneId)) {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                } else {
                    listener.onRequestFilled(new AdColonyInterstitial(sActivity, zoneId, listener));
                }
            }
        });
        return true;
    }

    public static boolean disable() {
        sActivity = null;
        return true;
    }

    public static String getSDKVersion() {
        return "3.3.0";
    }
}
