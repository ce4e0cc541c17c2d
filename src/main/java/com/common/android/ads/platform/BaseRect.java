/*
 * Abstract base for rectangle ad placements that keeps the ad id, the debug and auto-show flags,
 * the listeners and the application context for its subclasses, which do the actual loading,
 * layout and display. It provides a single-shot reload timer: after a delay it posts message 60001
 * to mReloadHandler, so work resumes on that handler's thread. Activity lifecycle events are
 * accepted for any activity, but only resume and pause for activities that AdsTools reports as
 * registered for rect ads reach the optional RectViewLifecycleCallback.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.BannerAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RectAdsListener;
import com.common.android.ads.tools.AdsTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRect {
    private static final String TAG = "BaseRect";

    public static final String PHONE_RECT_KEY = "Phone Rect";
    public static final String TABLET_RECT_KEY = "Pad Rect";

    /**
     * The listener references are only stored and returned here; subclasses decide when to invoke
     * them.
     */
    protected AdsAnalyticsListener adsAnalyticsListener;

    protected AdsListener adsListener;

    protected RectAdsListener rectAdsListener;

    protected BannerAdsListener bannerAdsListener;

    protected NativeAdsListener nativeAdsListener;

    protected Context context;

    /**
     * Optional; gets resume and pause events only, and only for activities registered for rect
     * ads.
     */
    protected RectViewLifecycleCallback mRectViewLifecycleCallback;

    protected String adId;
    protected boolean isDebug;
    protected boolean isAutoShow;
    protected boolean bVisible;

    protected boolean isLoad;
    protected boolean bNeedShow = false;
    protected FrameLayout.LayoutParams adViewLayoutParams;
    private static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<Activity, ViewGroup>();

    protected int loadingCounter = 0;
    /**
     * Target of the reload timer's message; this class never assigns it, so until a subclass does,
     * a timer firing only writes a log line.
     */
    protected Handler mReloadHandler = null;
    /**
     * Milliseconds: 60 * 1000 = 60000 ms (one minute) here and 5 * 1000 = 5000 ms below; this
     * class itself reads neither value.
     */
    protected int mRefreshInterval = 60 * 1000;

    protected int mReloadInterval = 5 * 1000;
    protected Timer mTimer = null;

    /**
     * The context is kept exactly as passed, and debug mode starts off.
     */
    public BaseRect(Context appContext) {
        this.context = appContext;
        isDebug = false;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public boolean isAutoShow() {
        return isAutoShow;
    }

    public void setAutoShow(boolean autoShow) {
        this.isAutoShow = autoShow;
    }

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public void setRectViewLifecycleCallback(RectViewLifecycleCallback mRectViewLifecycleCallback) {
        this.mRectViewLifecycleCallback = mRectViewLifecycleCallback;
    }

    public abstract View getAdView();

    public abstract List<View> getAdViews(int rowcount);
    public abstract void handleRecycle(RecyclerView.ViewHolder holder);

    public abstract void preload();

    public abstract void showAdIn(int x, int y, ViewGroup parentView);

    public abstract void setLayout(FrameLayout.LayoutParams layoutparams);

    public abstract void destory();

    protected abstract void initBanner();

    public abstract void remove();

    /**
     * Empty hook; subclasses may override it to record category, action and label events.
     */
    protected void adsActionAnalystics(String catagory, String action, String lable) {

    }

    /**
     * Does nothing when no timer exists, so it can be called repeatedly; clearing the field lets
     * resetReloadTimer create a fresh Timer, because a cancelled Timer cannot schedule again.
     */
    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Cancels any pending timer first, so at most one reload is pending per instance; for example,
     * resetReloadTimer(5000) sends the message about 5 s later from the Timer's background thread.
     */
    protected synchronized void resetReloadTimer(int delay) {
        cancelReloadTimer();
        mTimer = new Timer();
        Log.d(TAG, "Create a new timer for Rect Ad reloading......<--->");
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The null check skips the message but the log line below still runs.
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(60001);
                }
                Log.d(TAG, "Send a msg for Rect Ad reloading......<--->");
            }
        }, delay);
    }

    /**
     * Only logs; the other lifecycle hooks with empty bodies are there for subclasses to override.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, this + " ==>onActivityCreated->" + activity);
    }

    public void onActivityStarted(Activity activity) {

    }

    /**
     * Activities not registered for rect ads are filtered out before logging, so only registered
     * screens reach the callback.
     */
    public void onActivityResumed(Activity activity) {
        // ignore activities that are not registered for rect ads
        if (!AdsTools.isContextRegisteredForRect(activity)) {
            return;
        }

        Log.d(TAG, this + " ==>onActivityResumed->" + activity);

        if (mRectViewLifecycleCallback != null)
            mRectViewLifecycleCallback.onRectViewResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        // ignore activities that are not registered for rect ads
        if (!AdsTools.isContextRegisteredForRect(activity)) {
            return;
        }

        Log.d(TAG, this + " ==>onActivityPaused->" + activity);

        if (mRectViewLifecycleCallback != null)
            mRectViewLifecycleCallback.onRectViewPause(activity);
    }

    public void onActivityStopped(Activity activity) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity,
            Bundle outState) {

    }

    /**
     * Implemented by the owner of the ad view; this class calls only the resume and pause methods.
     */
    public interface RectViewLifecycleCallback {
        void onRectViewResume(Activity activity);

        void onRectViewPause(Activity activity);

        void onRectViewDestory(Activity activity);
    }
}
