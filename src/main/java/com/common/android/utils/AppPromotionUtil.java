/*
 * Sends a one-off GET request that reports this app to a promotion endpoint, on a background
 * thread. getUrl builds the address from the "ServerBaseUrl" manifest metadata, the last segment
 * of the package name, the device language, an optional device id and the caller's platform
 * number. The caller gets no result: success is only logged, and failures are printed.
 */
package com.common.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class AppPromotionUtil {

    private static final String TAG = "AppPromotionUtil";

    public static void callAppPromotionInterface(final Context context, final int platform) {
        // A new thread is started on every call, so the network I/O never blocks the calling
        // thread, which on Android may be the main thread where network access is refused.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = getUrl(context, platform);
                    Log.d(TAG, "app promotion url:" + url);
                    URL requestUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                    connection.setRequestMethod("GET");
                    // Reading the response code is what sends the request and waits for the reply.
                    // The body is never read, and any code other than 200 passes silently.
                    int responseCode = connection.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        Log.d(TAG, "send request successfully!!!");
                    }
                    connection.disconnect();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null when the app's own package info cannot be found. For example, package
     * "com.example.game", language "en", device id "abc" and platform 2 give base +
     * "/f/game/en/abc/?bundleID=com.example.game&platform=2".
     */
    private static String getUrl(final Context context, int platform) {
        StringBuffer sb = new StringBuffer();
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == packageInfo) {
            return null;
        }

        // The package name goes into the buffer only so lastIndexOf can find its last dot. With no
        // dot, the index is -1 and the whole name is kept.
        sb.append(packageInfo.packageName);
        // keep only the last segment of the package name
        String bundleID = sb.substring(sb.lastIndexOf(".") + 1);
        //delete all
        sb.delete(0, sb.length());
        // When no device id is available, the else branch builds the same URL without the id path
        // segment.
        String udid = UDID.getUDID(context);
        if (null != udid) {
            sb.append(Utils.getMetaData(context, "ServerBaseUrl"));
            sb.append("/f/");
            sb.append(bundleID);
            sb.append("/");
            sb.append(context.getResources().getConfiguration().locale.getLanguage());
            sb.append("/");
            sb.append(udid);
            sb.append("/?");
            sb.append("bundleID=").append(packageInfo.packageName);
            sb.append("&platform=");
            sb.append(platform);
        } else {
            sb.append(Utils.getMetaData(context, "ServerBaseUrl"));
            sb.append("/f/");
            sb.append(bundleID);
            sb.append("/");
            sb.append(context.getResources().getConfiguration().locale.getLanguage());
            sb.append("/?");
            sb.append("bundleID=").append(packageInfo.packageName);
            sb.append("&platform=");
            sb.append(platform);
        }

        return sb.toString();
    }
}
