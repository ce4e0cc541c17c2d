/*
 * Static helpers for the ads code: reading manifest meta-data, measuring the screen in dp to pick
 * banner sizes and rectangle counts, checking the active network, and opening Google Play or
 * Amazon store links. It also keeps process-wide lists of activity package names and of contexts
 * registered for banner and rectangle ads. These lists are not synchronized, and each is created
 * on its first registration.
 */
package com.common.android.ads.tools;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.chartboost.sdk.Chartboost;

import java.util.ArrayList;
import java.util.List;

public class AdsTools {

    private static final String TAG = "AdsTools";
    /**
     * Contexts registered for banners; null until the first registration, and each context is held
     * at most once.
     */
    private static List<Context> contextForBannerList;
    private static List<Context> contextForRectList;
    /**
     * Filled by addActivitiesPkgs; getActivitiesPkg returns this list itself, so it is null before
     * the first name is added.
     */
    private static List<String> activitiesPkg;

    public static final String SDK_VESION = "test-ads_sdk-android-lib-v1.1.7.3";

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK and counts the LARGE or XLARGE size classes
     * as a tablet; SMALL, NORMAL and undefined sizes give false.
     */
    @SuppressLint("NewApi")
    public static boolean isTablet(Context ctx) {

        boolean isTablet_7_0 = (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isTablet_10_1 = (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        return isTablet_7_0 || isTablet_10_1;
    }

    /**
     * Returns the manifest meta-data value for the key via toString, so an integer 5 becomes "5"
     * and a boolean becomes "true" or "false"; a missing key, a missing bundle or a failed lookup
     * gives null.
     */
    public static String getMetaData(Context ctx, String metaDataKey) {
        String metaData = null;
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            Object metaData_ = ai.metaData != null ? ai.metaData.get(metaDataKey) : null;
            metaData = (metaData_ != null ? metaData_.toString() : null);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return metaData;
    }

    /**
     * Joins this library's version with the versions reported by the Chartboost and AdColony SDKs
     * into one pipe-separated string.
     */
    public static String getVersion() {
        return "AdsSDK:" + SDK_VESION +
                "|Chartboost:" + Chartboost.getSDKVersion() +
                "|Adcolony:" + AdColony.getSDKVersion() +
                "|GoogleMobileAdsSDK:11.8.0";
    }

    public static float getDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Null is ignored and duplicates are skipped, so repeated calls with one name keep a single
     * entry.
     */
    public static void addActivitiesPkgs(String activitiesPkgs) {
        if (activitiesPkgs != null) {
            if (activitiesPkg == null) {
                activitiesPkg = new ArrayList<String>();
            }
            if (!activitiesPkg.contains(activitiesPkgs)) {
                activitiesPkg.add(activitiesPkgs);
            }
        }
    }

    public static List<String> getActivitiesPkg() {
        return activitiesPkg;
    }

    /**
     * Reads the integer PlatformCode meta-data. If the bundle exists but lacks the key, or holds
     * it as a non-integer, Bundle.getInt returns 0; only a missing bundle or a failed package
     * lookup gives 32.
     */
    public static int getStoreCode(Context ctx) {
        try {
            ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData != null ? applicationInfo.metaData.getInt("PlatformCode") : 32;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 32;
        }
    }

    /**
     * Picks the widest standard banner that fits the screen width in dp: 728x90 from 728 dp up,
     * 468x60 above 320 dp, and null at 320 dp or less, so the caller must handle having no size.
     * Example: 1280 px at density 2.0 is 640 dp, which gives {468, 60}.
     */
    public static int[] getAdjustBannerSize4Tablet(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // The width comes from the context's display metrics, while convertPixelsToDp divides by
        // the system-wide density.
        float width = convertPixelsToDp(metrics.widthPixels);

        Log.d(TAG, "dp = " + width);
        if (width >= 728) {
            return new int[]{728, 90};
        } else if (width > 320 && width < 728) {
            return new int[]{468, 60};
        } else {
            return null;
        }
    }

    /**
     * True only when the width in dp is strictly greater than 300 dp per rectangle. With count 2,
     * a 640 dp screen fits (640 > 600) but a 600 dp screen does not. A count of 0 or less gives
     * true for any positive width.
     */
    public static boolean isDeviceFit4MultipleRects(Context ctx, int count) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        float width = convertPixelsToDp(metrics.widthPixels);

        Log.d(TAG, "dp = " + width);
        if (width > 300 * count) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Divides by the system display density; for example, 1080 px at density 3.0 gives 360 dp.
     */
    public static float convertPixelsToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return px / metrics.density;
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }

    /**
     * Adds the context once and ignores null. The static list keeps the context referenced until
     * unRegisterContextForBanner removes it.
     */
    public static void registerContextForBanner(Context ctx) {
        if (ctx != null) {
            if (contextForBannerList == null) {
                contextForBannerList = new ArrayList<Context>();
            }
            if (!contextForBannerList.contains(ctx)) {
                Log.d(TAG, "++ => registerContextForBanner,context = " + ctx);
                contextForBannerList.add(ctx);
            }
        }
    }

    public static void unRegisterContextForBanner(Context ctx) {
        if (ctx != null && contextForBannerList != null) {
            if (contextForBannerList.contains(ctx)) {
                Log.d(TAG, "-- => unRegisterContextForBanner,context = " + ctx);
                contextForBannerList.remove(ctx);
            }
        }
    }

    public static boolean isContextRegisteredForBanner(Context ctx) {
        if (contextForBannerList != null && ctx != null) {
            return contextForBannerList.contains(ctx);
        }
        return false;
    }

    public static void registerContextForRect(Context ctx) {
        if (ctx != null) {
            if (contextForRectList == null) {
                contextForRectList = new ArrayList<Context>();
            }
            if (!contextForRectList.contains(ctx)) {
                Log.d(TAG, "++ => registerContextForRect,context = " + ctx);
                contextForRectList.add(ctx);
            }
        }
    }

    public static void unRegisterContextForRect(Context ctx) {
        if (ctx != null && contextForRectList != null) {
            if (contextForRectList.contains(ctx)) {
                Log.d(TAG, "-- => unRegisterContextForRect,context = " + ctx);
                contextForRectList.remove(ctx);
            }
        }
    }

    public static boolean isContextRegisteredForRect(Context ctx) {
        if (contextForRectList != null && ctx != null) {
            return contextForRectList.contains(ctx);
        }
        return false;
    }

    /**
     * Looks only at the active network and returns false when there is none. isAvailable tells
     * whether connectivity is possible, which may be true before a connection is established.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connMngr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMngr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }


    /**
     * Lists every activity that can view the URL and launches the first one from the
     * com.android.vending package. The intent is pinned to that component so no chooser or other
     * handler opens it, and NEW_TASK is needed when the context is not an activity. If nothing
     * matches, including when the list is empty, a toast reports that the store is missing.
     */
    private static void openGooglePlay(Context context, String gpUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);

        boolean flag = false;

        for (final ResolveInfo info : matches) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ActivityInfo activity = info.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(name);
                context.startActivity(intent);
                flag = true;
                break;
            } else {
                flag = false;
            }
        }

        if (!flag) {
            Toast.makeText(context, "Google Play store is not installed!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches whatever activity handles the URL; if none exists, ActivityNotFoundException is
     * caught and a toast is shown instead.
     */
    private static void openAmazonAppStore(Context context, String amazonUrl) {
        try {
            Intent amazonAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazonUrl));
            amazonAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(amazonAppIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "Amazon App Store is not installed!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes by prefix: URLs starting with "market" go to Google Play and those starting with
     * "amzn" to the Amazon store, while any other URL is only logged. Null or empty input returns
     * at once.
     */
    public static void openAppStore(Context context, String appUrl) {
        if (TextUtils.isEmpty(appUrl)) {
            return;
        }

        if (appUrl.startsWith("market")) {
            openGooglePlay(context, appUrl);
        } else if (appUrl.startsWith("amzn")) {
            openAmazonAppStore(context, appUrl);
        } else {
            Log.e("TAG", "Can not open appUrl = " + appUrl + " through local apps");
        }
    }
}
