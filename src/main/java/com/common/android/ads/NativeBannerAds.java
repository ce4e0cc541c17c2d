/*
 * Wraps a native ad shown as a banner: each public method forwards to the BaseBanner held in
 * mNative, and does nothing, or returns false or null, while that field is null. The constructor
 * casts its context to Activity to register for application-wide activity lifecycle callbacks,
 * which are relayed to mNative after the same null check. setLayout places the ad by keeping its
 * own layout-params object and setting one of nine gravity anchors on it before handing it to the
 * delegate. init is an empty hook here; the constructor calls it before registering, so a subclass
 * override that assigns mNative runs first.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;

/**
 * Native窗口的包装，将实际Native广告的处理交给具体的Native子类。
 */
public class NativeBannerAds implements Application.ActivityLifecycleCallbacks{

    /**
     * Must be an Activity, since the constructor casts it.
     */
    protected Context context;

    /**
     * Nothing in this class assigns it; a subclass can set it in init.
     */
    protected BaseBanner mNative;

    protected NativeBannerAds(Context context){
        this.context = context;
        // The call is virtual, so a subclass override runs here before that subclass's own field
        // initializers have executed.
        init();
        ((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
    }

    protected static NativeBannerAds instance;
    /**
     * The first call creates the instance with that context; later calls return it unchanged.
     */
    public static NativeBannerAds getInstance(Context context){
        if(instance == null)
            instance=new NativeBannerAds(context);
        return instance;
    }

    protected void init(){

    }

    public void setAdsListener(AdsListener lis){
        if(mNative != null)
            mNative.setAdsListener(lis);
    }

    /**
     * 预加载广告数据
     */
    public void preload(){

    }

    /**
     * 设置广告是否加载完成后自动显示
     * @param auto
     */
    public void setAutoShow(boolean auto){
        if(mNative != null)
            mNative.setAutoShow(auto);
    }

    /**
     * 设置广告是否为测试广告
     * @param debug
     */
    public void setDebugMode(boolean debug){
        if(mNative != null)
            mNative.setDebug(debug);
    }

    /**
     * 显示广告视图
     */
    public void show(){
        if(mNative != null)
            mNative.show();
    }

    /**
     * Starts null; the first setLayout creates it anchored to the bottom and reuses it on every
     * later call.
     */
    protected FrameLayout.LayoutParams nativeAdViewLayoutParams;

    /**
     * 设置广告视图的位置
     * @param layout
     */
    public void setLayout(int layout){
        if(nativeAdViewLayoutParams ==null){
            nativeAdViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
        }
        // Codes outside LAYOUT_TYPE match no case and leave the gravity as it was (bottom if the
        // params were just created), and the params are still handed to the delegate.
        switch (layout){
            case LAYOUT_TYPE.kLayoutTopLeft:{
                nativeAdViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                break;
            }
            case LAYOUT_TYPE.kLayoutTopCenter:{
                nativeAdViewLayoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
                break;
            }
            case LAYOUT_TYPE.kLayoutTopRight:{
                nativeAdViewLayoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
                break;
            }
            case LAYOUT_TYPE.kLayoutCenterLeft:{
                nativeAdViewLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
                break;
            }
            case LAYOUT_TYPE.kLayoutCenter:{
                nativeAdViewLayoutParams.gravity = Gravity.CENTER;
                break;
            }
            case LAYOUT_TYPE.kLayoutCenterRight:{
                nativeAdViewLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                break;
            }
            case LAYOUT_TYPE.kLayoutBottomLeft:{
                nativeAdViewLayoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
                break;
            }
            case LAYOUT_TYPE.kLayoutBottomCenter:{
                nativeAdViewLayoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                break;
            }
            case LAYOUT_TYPE.kLayoutBottomRight:{
                nativeAdViewLayoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                break;
            }
        }
        // Hands over the held object itself, so the delegate receives the same instance on each
        // call.
        if(mNative != null)
            mNative.setLayout(nativeAdViewLayoutParams);

    }

    /**
     * 删除广告视图
     */
    public void remove(){
        if(mNative != null)
            mNative.remove();
    }

    /**
     * 设置广告视图是否可见
     * @param visible
     */
    public void setVisible(boolean visible){
        if(mNative != null)
            mNative.setVisible(visible);
    }

    public boolean isAutoShow(){
        if(mNative != null)
            return mNative.isAutoShow();
        return false;
    }

    /**
     * Same 160 to 168 codes as BannerAds.LAYOUT_TYPE, row by row from top-left to bottom-right.
     */
    public static final class LAYOUT_TYPE {
        public static final int kLayoutTopLeft = 160;
        public static final int kLayoutTopCenter = 161;
        public static final int kLayoutTopRight = 162;
        public static final int kLayoutCenterLeft = 163;
        public static final int kLayoutCenter = 164;
        public static final int kLayoutCenterRight = 165;
        public static final int kLayoutBottomLeft = 166;
        public static final int kLayoutBottomCenter = 167;
        public static final int kLayoutBottomRight = 168;
    }

    /**
     * Each relay checks mNative first, so callbacks do nothing while no delegate is set.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if(mNative != null)
            mNative.onActivityCreated(activity,bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(mNative != null)
            mNative.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(mNative != null)
            mNative.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(mNative != null)
            mNative.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(mNative != null)
            mNative.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if(mNative != null)
            mNative.onActivitySaveInstanceState(activity,bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(mNative != null)
            mNative.onActivityDestroyed(activity);
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener analyticsListener) {
        if(mNative != null)
            mNative.setAdsAnalyticsListener(analyticsListener);
    }

    /**
     * Returns without creating; it logs and yields null before getInstance(context) has run.
     */
    public static NativeBannerAds getInstance(){
        if(instance==null){
            Log.i("NativeBannerAds", "The instance is null,You should call 'NativeBannerAds.getInstance(context)' to initialize frist!");
        }
        return instance;
    }

    /**
     * 获取Native广告视图对象
     * @return
     */
    public View getAdView(){
        // Null when there is no delegate.
        if(mNative != null)
            return mNative.getAdView();
        return null;
    }
}
