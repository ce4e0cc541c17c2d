/*
 * Keeps one shared rewarded-ad controller that forwards preload, show, listeners and debug flags
 * to a BaseInterstitial from MkMultipleRewards, and skips the call or returns false when that
 * delegate is absent. Create it with getInstance(context), which takes any Context. onDestroy
 * releases the delegate and clears the singleton, so getInstance() returns null until the instance
 * is created again.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.multiple.MkMultipleRewards;

public class RewardedAds {
    protected Context context;

    protected RewardedAds (Context context) {
        this.context = context;
        init();
    }

    protected static RewardedAds _instance;
    /**
     * Only the first call's context is kept; later calls return the existing instance.
     */
    public static RewardedAds getInstance(Context context){
        if(_instance == null)
            _instance = new RewardedAds(context);
        return _instance;
    }

    private BaseInterstitial mRewarded;

    /**
     * Public, so a later call replaces mRewarded with whatever MkMultipleRewards returns for the
     * stored context.
     */
    public void init(){
        mRewarded = MkMultipleRewards.getInstance(context);
    }

    public static RewardedAds getInstance(){
        if(_instance==null){
            Log.i("RewardedAds", "The instance is null,You should call 'RewardedAds.getInstance(context)' to initialize frist!");
        }
        return _instance;
    }

    public void setAdsListener(AdsListener lis){
        if(mRewarded != null)
            mRewarded.setAdsListener(lis);
    }

    /**
     * 预加载广告数据
     */
    public void preload(){
        if(mRewarded != null)
            mRewarded.preload();
    }

    /**
     * Uses the delegate's isPreloaded, whereas InterstitialAds reads isLoad.
     */
    public boolean isPreloaded() {
        if(mRewarded != null)
            return mRewarded.isPreloaded();
        return false;
    }

    /**
     * Overwrites the delegate's load flag directly, without loading anything.
     */
    @Deprecated
    protected void setPreloadState(boolean preload){
        if(mRewarded != null)
            mRewarded.setLoad(preload);
    }

    /**
     * 显示广告视图
     * @return
     */
    public boolean show(){
        if(mRewarded != null) {
            return mRewarded.show();
        }
        return false;
    }

    /**
     * 设置广告是否在加载完成后自动显示
     * @param auto
     */
    @Deprecated
    protected void setAutoShow(boolean auto){
        if(mRewarded != null)
            mRewarded.setAutoShow(auto);
    }

    @Deprecated
    protected boolean isAutoShow() {
        if(mRewarded != null)
            return mRewarded.isAutoShow();
        return false;
    }

    /**
     * 设置广告是否为测试广告
     * @param debug
     */
    public void setDebugMode(boolean debug){
        if(mRewarded != null)
            mRewarded.setDebug(debug);
    }


    /**
     * Clears _instance only after the delegate's onDestroy has run.
     */
    public void onDestroy() {
        if(mRewarded != null)
            mRewarded.onDestroy();
        _instance = null;
    }


    public void setAdsAnalyticsListener(AdsAnalyticsListener analyticsListener) {
        if(mRewarded != null)
            mRewarded.setAdsAnalyticsListener(analyticsListener);
    }
}
