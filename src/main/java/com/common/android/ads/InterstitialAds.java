/*
 * Holds one shared interstitial controller that forwards preload, show, listeners and debug
 * settings to a BaseInterstitial from MkMultipleInterstitials, and does nothing or returns false
 * when that delegate is absent. Create it with getInstance(context); unlike the banner wrapper it
 * accepts any Context and does not watch the activity lifecycle. onDestroy releases the delegate
 * and clears the singleton, so the next getInstance(context) creates a new one.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.multiple.MkMultipleInterstitials;

public class InterstitialAds {
    private Context context;

    protected BaseInterstitial mInterstitial;

    protected InterstitialAds(Context context) {
        this.context = context;
        init();
    }

    protected static InterstitialAds instance;
    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static InterstitialAds getInstance(Context context){
        if(instance == null)
            instance = new InterstitialAds(context);
        return instance;
    }

    protected void init(){
        mInterstitial = MkMultipleInterstitials.getInstance(context);
    }

    /**
     * 预加载广告数据
     */
    public void preload(){
        if(mInterstitial != null)
            mInterstitial.preload();
    }

    @Deprecated
    protected boolean isPreloaded(){
        if(mInterstitial != null)
            return mInterstitial.isLoad();
        return false;
    }

    /**
     * 显示广告视图
     * @return
     */
    public boolean show(){
        // Returns the delegate's own result, or false when there is no delegate.
        if(mInterstitial != null) {
            return mInterstitial.show();
        }
        return false;
    }

    /**
     * 设置广告是否在加载完成后自动显示
     * @param auto
     */
    @Deprecated
    protected void setAutoShow(boolean auto){
        if(mInterstitial != null)
            mInterstitial.setAutoShow(auto);
    }

    @Deprecated
    protected boolean isAutoShow() {
        if(mInterstitial != null)
            return mInterstitial.isAutoShow();
        return false;
    }

    /**
     * 设置广告是否为测试广告
     * @param debug
     */
    public void setDebugMode(boolean debug){
        if(mInterstitial != null)
            mInterstitial.setDebug(debug);
    }

    public void setAdsListener(AdsListener listener){
        if(mInterstitial != null)
            mInterstitial.setAdsListener(listener);
    }


    public void onDestroy() {
        if(mInterstitial != null)
            mInterstitial.onDestroy();
        // Cleared after the delegate's onDestroy, so getInstance() returns null until the instance
        // is created again.
        instance = null;
    }


    public void setAdsAnalyticsListener(AdsAnalyticsListener analyticsListener) {
        if(mInterstitial != null)
            mInterstitial.setAdsAnalyticsListener(analyticsListener);
    }

    /**
     * Does not create; it logs and returns null before getInstance(context) has run or after
     * onDestroy.
     */
    public static InterstitialAds getInstance(){
        if(instance==null){
            Log.i("InterstitialAds", "The instance is null,You should call 'InterstitialAds.getInstance(context)' to initialize frist!");
        }
        return instance;
    }
}
