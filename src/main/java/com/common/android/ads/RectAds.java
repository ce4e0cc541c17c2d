/*
 * Keeps one shared controller for rectangle ads placed into lists, forwarding preload, placement,
 * recycling and listeners to a BaseRect from MkMultipleRects, and skips calls when that delegate
 * is absent. The constructor casts the context to Activity and registers for every activity's
 * lifecycle callbacks, which are relayed to the delegate. showAdIn places an ad for a given
 * position and span count inside a parent view group, and handleRecycle passes on RecyclerView
 * holders as they are recycled. onDestroy unregisters, removes and releases the ad, and clears the
 * singleton.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseRect;
import com.common.android.ads.platform.multiple.MkMultipleRects;

import java.util.List;

/**
 * Rect广告的包装，将实际Rect广告的处理交给具体的Rect子类。
 */
public class RectAds implements Application.ActivityLifecycleCallbacks {

    protected static RectAds instance;

    protected Context context;

    protected BaseRect mRect;

    /**
     * Public, so callers can build instances besides the shared one, and each of them registers
     * its own lifecycle callbacks.
     */
    public RectAds(Context context){
        this.context = context;
        init();
        ((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
    }

    public static RectAds getInstance(Context context) {
        if(instance == null){
            instance = new RectAds(context);
        }
        return instance;
    }

    /**
     * Returns null, without logging, before getInstance(context) has run or after onDestroy.
     */
    public static RectAds getInstance(){
        return instance;
    }

    protected void init() {
        mRect = MkMultipleRects.getInstance(context);
    }

    public void setAdsListener(AdsListener lis) {
        if(mRect != null)
            mRect.setAdsListener(lis);
    }

    /**
     * 预加载广告数据
     */
    public void preload(){
        if(mRect != null)
            mRect.preload();
    }

    public void setDebugMode(boolean debug) {
        if(mRect != null)
            mRect.setDebug(debug);
    }

    public void remove() {
        if(mRect != null)
            mRect.remove();
    }
    
    /**
     * Unregisters before tearing down so that no callback reaches the delegate during destruction,
     * and removes the view before the delegate is destroyed. Nulling context makes a repeat call
     * skip the unregister step.
     */
    public void onDestroy() {
        if(context != null && context instanceof Activity)
            ((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(this);
        remove();
        context = null;
        if(mRect != null)
            mRect.destory();

        instance = null;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener analyticsListener) {
        if(mRect != null)
            mRect.setAdsAnalyticsListener(analyticsListener);
    }

    @Deprecated
    public View getNextView(){
        if(mRect != null)
           return mRect.getAdView();
        return null;
    }

    @Deprecated
    public List<View> getAdViews(int count){
        // Returns null, not an empty list, when there is no delegate.
        if(mRect != null)
           return mRect.getAdViews(count);
        return null;
    }

    /**
     * Relayed without a null check, so init must have set mRect before any callback fires.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mRect.onActivityCreated(activity,savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mRect.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mRect.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mRect.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mRect.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mRect.onActivitySaveInstanceState(activity,outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mRect.onActivityDestroyed(activity);
    }


    public void showAdIn(int pos, int spanCount, ViewGroup parentViewGroup) {
        if(mRect != null)
            mRect.showAdIn(pos,spanCount,parentViewGroup);
    }

    public void handleRecycle(RecyclerView.ViewHolder holder) {
        if(mRect != null)
            mRect.handleRecycle(holder);
    }

    /**
     * 是否有广告数据
     * @return
     */
    public boolean isLoad() {
        if(mRect != null)
            return mRect.isLoad();
        return false;
    }
}
