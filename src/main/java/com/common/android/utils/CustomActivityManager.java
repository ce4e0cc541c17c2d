/*
 * Process-wide singleton that tracks the foreground activity and the class name of the last paused
 * activity, to tell whether the app is resuming from one of its own other activities.
 * setTopActivity and setPausedActivity record the state that resumeFromInAppActivity later reads.
 * The manifest's activity list is loaded lazily on the first call with a non-null activity and
 * then cached. destroy clears that cache and drops the instance.
 */
package com.common.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * activity manager
 */

public class CustomActivityManager {

    private static final String TAG = "CustomActivityManager";

    private static CustomActivityManager customActivityManager = new CustomActivityManager();
    private List<String> inAppActivities = new ArrayList<>();
    /**
     * A weak reference keeps the tracked activity from being held in memory, so getTopActivity can
     * return null once it has been collected.
     */
    private WeakReference<Activity> topActivity;
    /**
     * Holds the fully qualified class name from getComponentName, the same form that
     * getActivitiesClass collects.
     */
    private String lastActivityName;

    private CustomActivityManager() {

    }

    public static CustomActivityManager getInstance() {
        return customActivityManager;
    }

    public Activity getTopActivity() {
        if (topActivity != null) {
            return topActivity.get();
        }

        return null;
    }

    public void setPausedActivity(Activity activity) {
        lastActivityName = activity.getComponentName().getClassName();
        Log.d(TAG, "current activity was changed,pre-activity name = " + lastActivityName);
    }

    public void setTopActivity(Activity activity) {
        Log.d(TAG, "current activity  name =====> " + activity.getLocalClassName());
        topActivity = new WeakReference<>(activity);
    }

    /**
     * Returns true only when the last paused activity is a manifest activity other than the one
     * now resuming. With manifest [a.Main, a.Shop] and a.Main resuming, a last paused a.Shop gives
     * true, while a last paused a.Main gives false because its own name is removed first.
     */
    public boolean resumeFromInAppActivity(Activity activity) {
        // If the manifest yields no loadable activities, the list stays empty, so the query is
        // repeated on every call.
        if (activity != null && inAppActivities.isEmpty()) {
            // collect all activities declared in the manifest
            inAppActivities = getActivitiesClass(activity, activity.getPackageName());
        }
        List<String> secondActivities = new ArrayList<>();
        if ((inAppActivities.isEmpty()) || (activity == null)) {
            return false;
        }
        for (String value : inAppActivities) {
            secondActivities.add(value);
        }
        List<String> mainActivities = new ArrayList<>();
        mainActivities.add(activity.getComponentName().getClassName());
        secondActivities.removeAll(mainActivities);
        if (TextUtils.isEmpty(lastActivityName)) {
            return false;
        }

        return secondActivities.contains(lastActivityName);
    }

    public String getLastActivityName() {
        return lastActivityName;
    }

    /**
     * Queries the package with GET_ACTIVITIES and keeps only names that load through Class.forName
     * as Activity subclasses. Names that cannot be loaded are logged and skipped. An unknown
     * package gives an empty list.
     */
    public final static List<String> getActivitiesClass(Context context, String pkgName) {
        List<String> activities = new ArrayList<>();
        PackageInfo packageInfo = null;
        try {

            packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            if (packageInfo.activities != null) {
                Log.d(TAG, "Found " + packageInfo.activities.length + " activity in the AndrodiManifest.xml");
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    try {
                        Class activityClass = Class.forName(activityInfo.name);
                        if (Activity.class.isAssignableFrom(activityClass)) {
                            activities.add(activityInfo.name);
                            Log.d(TAG, activityInfo.name + "...OK");
                        }
                    } catch (ClassNotFoundException cnfe) {
                        Log.d(TAG, "Class Not Found:" + activityInfo.name);
                    }
                }
                Log.d(TAG, "Filter out, left " + activities.size() + " activity," + Arrays.toString(activities.toArray()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return activities;
    }

    /**
     * After this call getInstance returns null, because the static instance is not recreated.
     */
    public static void destroy() {
        if (null != customActivityManager) {
            customActivityManager.inAppActivities.clear();
        }

        customActivityManager = null;
    }
}
