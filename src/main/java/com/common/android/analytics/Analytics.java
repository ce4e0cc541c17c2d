/*
 * Builds analytics events and broadcasts them with the action "com.common.analytics.receiver" for
 * whichever receiver handles that action. getInstance keeps one shared instance, and setup fills
 * baseData, the template of app and device fields that each event copies before adding its own
 * fields. Until resetUniqueIds marks the ids as ready, events are held in tempAnalyticsBeans; the
 * next send then flushes them, stamped with the advertising and session ids. A connectivity
 * receiver registered in the constructor updates the wifi field and requests cached data when a
 * network appears; destory unregisters it and drops the instance. With debug on, nothing is
 * broadcast.
 */
package com.common.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.common.android.analyticscenter.utils.AndroidUUIDListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Main class for whole analytics sdk.
 */
public class Analytics {
    /**
     * Shared instance; created on the first getInstance call and reset to null by destory, so the
     * next call builds a new one.
     */
    protected static Analytics analytics;

    protected String gaid;
    protected Context context;
    /**
     * When true, every method that would broadcast returns without sending or queuing.
     */
    protected boolean isDebug;
    protected int platformCode;
    private String TAG = "Analytics";
    protected String analyticsVersion;
    /**
     * Incremented before each four-argument doAnalytics event and written into baseData, so the
     * copied event carries it: the first event is "1" and the third is "3".
     */
    protected int eventId = 0;
    /**
     * Template copied into each event. It is null until setup runs, or after building it threw; in
     * that case the doAnalytics overloads log an error and send nothing.
     */
    protected AnalyticsBean baseData;
    /**
     * Set to true by resetUniqueIds and never reset; until then, events are queued rather than
     * broadcast.
     */
    protected boolean bGotUUIDFinished = false;

    private ConnectionChangeReceiver connectionChangeReceiver;
    /**
     * Events awaiting the unique ids; every access in dealwithTmpBeans is synchronized on this
     * list.
     */
    protected List<AnalyticsBean> tempAnalyticsBeans = new ArrayList<AnalyticsBean>();
    protected AndroidUUIDListener gaIdListener;


    private Analytics(Context mContext) {
        context = mContext;
        isDebug = false;
        registerConnectionChangeReceiver();
    }

    /**
     * @param context The context of application.
     * @return Analytics instance.
     */
    public static Analytics getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance
        // with its original context.
        if (analytics == null) {
            analytics = new Analytics(context);
        }
        return analytics;
    }

    /**
     * Stores the platform code and analytics version and initializes the base event data.
     */
    public void setup(int platformCode, String analyticsVersion) {
        this.platformCode = platformCode;
        this.analyticsVersion = analyticsVersion;
        // Runs after both fields are assigned because initBaseInfo copies them into baseData.
        initBaseInfo();
    }

    /*** Set the Advertising Id.
     * @param gaid
     */
    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    /**
     * Stores the platform code and initializes the base event data.
     */
    @Deprecated
    public void setup(int platformCode) {
        // Compared with the two-argument setup, this fills the event time but not the analytics
        // version, event id, device type, OS, wifi, dpi, screen, root or orientation fields.
        this.platformCode = platformCode;
        baseData = new AnalyticsBean();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            baseData.setBuddleId(context.getPackageName());
            baseData.setPlatform(this.platformCode);
            baseData.setAppVersion(pi.versionName);
            baseData.setSessionId(AnalyticsUtils.getSessionId(context, context.getPackageName()));
            baseData.setCountry(Locale.getDefault().getCountry());
            baseData.setDeviceModel(Build.MODEL);
            baseData.setFirmwareVersion(Build.VERSION.RELEASE);
            baseData.setInstall_time(AnalyticsUtils.getInstallationTime(context));
            baseData.setLanguage(Locale.getDefault().getLanguage());
            baseData.setEventTime(System.currentTimeMillis());
            baseData.setTimeZone(AnalyticsUtils.getTimeZoneStr());
        } catch (Exception e) {
            baseData = null;
            Log.e("Analytics", "==>>init base data error!");
        }
        sendCacheData();
    }

    /**
     * Set whether for Debug mode
     * @param debug true for debug mode and will send no data to server;
     *              false for release mode.
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Get whether current mode is debug mode.
     * @return true for debug mode, false for release mode.
     */
    public boolean getDebugMode() {
        return isDebug;
    }

    /**
     * Send event with event action and event lable.
     * @param action
     * @param label
     */
    @Deprecated
    public void doAnalytics(String action, String label) {
        // Fills the event name and value fields rather than category, action and label, and does
        // not advance the event id.
        if(baseData != null) {

            AnalyticsBean bean = new AnalyticsBean();
            AnalyticsUtils.copyAnalyticsBean(baseData, bean);

            bean.setEventName(AnalyticsUtils.replaceSpecialSign(action));
            bean.setEventValue(AnalyticsUtils.replaceSpecialSign2(label));
            bean.setEventTime(System.currentTimeMillis());

            doAnalytics(bean);
        } else {
            Log.e("Analytics" , "baseBean is null!");
        }
    }

    /**
     * Send event with all properties.
     * @param category  <li>"IAPView"
     * @param action <li>"IAP_Success"
     *               <li>"IAP_Failed"
     * @param label
     * @param value  "120"; -1 sends no value
     */
    public void doAnalytics(String category, String action, String label, long value){
        if(baseData != null) {
            eventId++;
            if(baseData != null) {
                baseData.setEventId(String.valueOf(eventId));
            }

            AnalyticsBean bean = new AnalyticsBean();
            AnalyticsUtils.copyAnalyticsBean(baseData, bean);

            bean.setEventCategory(category);
            bean.setEventAction(action);
            bean.setEventLabel(label);
            // -1 means no value and leaves the field null; any other number, such as 120, is sent
            // as "120".
            bean.setEventValue(value != -1 ? String.valueOf(value):null);
            bean.setTimesTamp(String.valueOf(System.currentTimeMillis()));

            doAnalytics(bean);
        } else {
            Log.e("Analytics" , "baseBean is null!");
        }
    }

    /**
     * Goes through dealwithTmpBeans first. Before the ids are ready, the event is only queued and
     * the method returns; afterwards, the queue is flushed before this event is broadcast, which
     * keeps events in order.
     */
    public void doAnalytics(AnalyticsBean bean) {
        if(!isDebug) {
            dealwithTmpBeans(bean, bGotUUIDFinished);
            if(!bGotUUIDFinished) {
                return;
            }

            Intent service = new Intent("com.common.analytics.receiver");
            service.putExtra("data", bean);
            context.sendBroadcast(service);
        }
    }

    /**
     * Send cached event
     */
    public void sendData(){
        // Once the ids are ready, flushes queued events and then requests a send through the
        // "sendData" extra. Before that it does nothing, since a null bean is never queued.
        if(!isDebug) {
            dealwithTmpBeans(null, bGotUUIDFinished);
            if(!bGotUUIDFinished) {
                return;
            }

            Intent service = new Intent("com.common.analytics.receiver");
            service.putExtra("sendData", true);
            context.sendBroadcast(service);
        }
    }

    /**
     * Holds the list lock while queuing or flushing so the two cannot interleave. When not ready,
     * a non-null bean is appended. When ready, each queued bean takes baseData's current
     * advertising and session ids and is broadcast in insertion order, then the queue is cleared
     * so each bean is sent once.
     */
    private void dealwithTmpBeans(@Nullable AnalyticsBean bean, boolean bGotUUIDFinished) {
        synchronized (tempAnalyticsBeans) {
            if (!bGotUUIDFinished) {
                if(bean != null) {
                    tempAnalyticsBeans.add(bean);
                }
            } else {
                if(tempAnalyticsBeans != null && !tempAnalyticsBeans.isEmpty()) {
                    for (AnalyticsBean temp : tempAnalyticsBeans) {
                        if (baseData != null) {
                            temp.setGaId(baseData.getGaId());
                            temp.setSessionId(baseData.getSessionId());
                        }
                        Intent service = new Intent("com.common.analytics.receiver");
                        service.putExtra("data", temp);
                        context.sendBroadcast(service);
                    }
                }
                tempAnalyticsBeans.clear();
            }
        }
    }

    /**
     * Send locally cached event.
     */
    public void sendCacheData(){
        // Requests the locally stored events through the "isCache" extra; called after setup and
        // whenever a network connects.
        if(!isDebug) {
            Intent service = new Intent("com.common.analytics.receiver");
            service.putExtra("isCache", true);
            context.sendBroadcast(service);
        }
    }

    /**
     * Send event notification when user close the game.
     */
    public void endSession(){
        // Sends the session end event together with a send request in one broadcast and skips the
        // queue, so it goes out even before the ids are ready. The value is the string "-1".
        if(!isDebug) {
            AnalyticsBean bean = new AnalyticsBean();
            AnalyticsUtils.copyAnalyticsBean(baseData, bean);
            bean.setEventCategory("session");
            bean.setEventAction("end");
            bean.setEventLabel(null);
            bean.setEventValue("-1");
            bean.setTimesTamp(String.valueOf(System.currentTimeMillis()));

            Intent service = new Intent("com.common.analytics.receiver");
            service.putExtra("isCache", false);
            service.putExtra("sendData", true);
            service.putExtra("data", bean);
            context.sendBroadcast(service);
        }
    }

    /**
     * Destory the analytics and reset the instance.
     */
    public void destory(){
        // After this, the next getInstance call builds a fresh object with a new receiver, and
        // that object needs setup again before any events are sent.
        destoryConnectionChangeReceiver();
        analytics = null;
    }

    /**
     * Register network changed listener
     */
    private void registerConnectionChangeReceiver(){
        if(connectionChangeReceiver == null){
            connectionChangeReceiver = new ConnectionChangeReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if(context != null){
                context.registerReceiver(connectionChangeReceiver, filter);
            }
        }
    }

    /**
     * Unregister network changed listener.
     */
    private void destoryConnectionChangeReceiver(){
        // Clearing the field makes a second destory skip unregisterReceiver, which throws for a
        // receiver that is not registered.
        if(connectionChangeReceiver != null){
            context.unregisterReceiver(connectionChangeReceiver);
            connectionChangeReceiver = null;
        }
    }

    /**
     * Sets the advertising id and session id and marks the unique ids as ready.
     */
    public void resetUniqueIds(String gaId){
        // The session id is recomputed here too. The ready flag is set even when baseData is null,
        // and queued events are then flushed without id stamping.
        if(baseData != null){
            baseData.setGaId(gaId);
            baseData.setSessionId(AnalyticsUtils.getSessionId(context, context.getPackageName()));
        }
        bGotUUIDFinished = true;
    }

    private void initBaseInfo() {
        // Rebuilds baseData from scratch, taking the package name and version from PackageManager
        // and device facts from Build, Locale and AnalyticsUtils. eventId is stored as its current
        // value.
        baseData = new AnalyticsBean();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            baseData.setPlatform(platformCode);
            baseData.setAnalyticVersion(analyticsVersion);
            baseData.setBuddleId(context.getPackageName());
            baseData.setAppVersion(pi.versionName);
            baseData.setCountry(Locale.getDefault().getCountry());
            baseData.setDeviceType(AnalyticsUtils.getDeviceType());
            baseData.setDeviceModel(Build.MODEL);
            baseData.setDeviceOS(AnalyticsUtils.getDeviceOS());
            baseData.setFirmwareVersion(Build.VERSION.RELEASE);
            baseData.setWifi(AnalyticsUtils.getWifi(context));
            baseData.setInstall_time(AnalyticsUtils.getInstallationTime(context));
            baseData.setLanguage(Locale.getDefault().getLanguage());
            baseData.setTimeZone(AnalyticsUtils.getTimeZoneStr());
            baseData.setDpi(AnalyticsUtils.getDpi(context));
            baseData.setScreen(AnalyticsUtils.getScreen(context));
            baseData.setRootedDevice(AnalyticsUtils.getIsRootedDevice());
            baseData.setIsProtrait(AnalyticsUtils.getIsProprait(context));
            baseData.setSessionId(AnalyticsUtils.getSessionId(context, context.getPackageName()));
            baseData.setEventId(String.valueOf(eventId));

        } catch (Exception e) {
            // Any exception leaves baseData null rather than half-filled, and the cache request
            // below still goes out.
            baseData = null;
            Log.e(TAG, "==>>init base data error!" + e);
        }
        sendCacheData();
    }

    /**
     * Network changed receiver class
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        private final String TAG = ConnectionChangeReceiver.class.getSimpleName();

        /**
         * As an inner class, it updates the outer instance's baseData. When the active network is
         * connected or connecting, it requests cached data and sets the wifi field to "1" for
         * Wi-Fi or "0" for mobile. Other network types keep the field, and no network does
         * nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "网络状态改变");

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                sendCacheData();
                /**
                 * ConnectivityManager.TYPE_MOBILE --> 0
                 * ConnectivityManager.TYPE_WIFI --> 1
                 */
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE: {
                        Log.d(TAG, "network type = mobile");
                        if(baseData != null){
                            baseData.setWifi("0");
                        }
                        switch (info.getSubtype()) {
                            default:
                                break;
                        }
                        break;
                    }
                    case ConnectivityManager.TYPE_WIFI: {
                        Log.d(TAG, "network type = wifi");
                        if (baseData != null) {
                            baseData.setWifi("1");
                        }
                        break;
                    }
                }
            }
        }
    }
}
