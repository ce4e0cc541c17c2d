/*
 * Keeps one shared banner controller that forwards every call to a BaseBanner obtained from
 * MkMultipleBanners, and skips the call when that delegate is absent. getInstance(context) must be
 * called first, with an Activity, because the constructor casts the context to register for
 * activity lifecycle callbacks, which it then relays to the banner. Placement works two ways:
 * setLayout picks one of nine gravity anchors on a layout-params object kept here, while
 * setPosition and setPositionVertical turn coordinates into margins on the banner's own params on
 * the UI thread. onDestroy unregisters, releases the banner and clears the singleton, so a later
 * getInstance(context) builds a fresh one.
 */
package com.common.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.platform.multiple.MkMultipleBanners;

/**
 * Banner窗口的包装，将实际Banner广告的处理交给具体的Banner子类。
 */
@SuppressLint("InlinedApi")
public class BannerAds implements Application.ActivityLifecycleCallbacks{
    /**
     * Must be an Activity: the constructor, setPosition and setPositionVertical all cast it.
     */
    protected Context context;

    /**
     * Delegate for all ad work; assigned in init and released in onDestroy.
     */
    protected BaseBanner mBanner;

    /**
     * init runs first so mBanner already holds the delegate when lifecycle callbacks are
     * registered, since those callbacks use it without a null check.
     */
    protected BannerAds(Context context){
        this.context = context;
        init();
        ((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
    }

    protected static BannerAds instance;
    /**
     * Creates the instance on the first call only; later calls ignore the passed context and
     * return the existing one.
     */
    public static BannerAds getInstance(Context context){
        if(instance == null)
            instance=new BannerAds(context);
        return instance;
    }

    protected void init(){

        // The default anchor is bottom, centred horizontally, with the ad's own size; setLayout
        // later changes only its gravity.
        bannerAdViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

        mBanner = MkMultipleBanners.getInstance(context);

    }

    public void setAdsListener(AdsListener lis){
        if(mBanner != null)
            mBanner.setAdsListener(lis);
    }

    /**
     * 预加载广告数据
     */
    public void preload(){
        if(mBanner != null)
            mBanner.preload();
    }

    /**
     * 显示广告视图
     */
    public synchronized void show(){
        if(mBanner != null)
            mBanner.show();
    }

    /**
     * 设置广告是否加载完成后自动显示
     * @param auto
     */
    @Deprecated
    protected void setAutoShow(boolean auto){
        if(mBanner != null)
            mBanner.setAutoShow(auto);
    }

    /**
     * 设置广告是否为测试广告
     * @param debug
     */
    public void setDebugMode(boolean debug){
        if(mBanner != null)
            mBanner.setDebug(debug);
    }

    @Deprecated
    protected boolean isAutoShow(){
        if(mBanner != null)
            return mBanner.isAutoShow();
        return false;
    }

    /**
     * 设置广告视图是否可见
     * @param visible
     */
    public void setVisible(boolean visible){
        if(mBanner != null)
            mBanner.setVisible(visible);
    };

    /**
     * 删除广告视图
     */
    public synchronized void remove(){
        if(mBanner != null)
            mBanner.remove();
    };


    /**
     * Gravity holder for setLayout; set to bottom-centre in init, nulled by onDestroy and
     * recreated on the next setLayout.
     */
    protected FrameLayout.LayoutParams bannerAdViewLayoutParams;


    /**
     * 设置广告视图的位置
     * @param x
     * @param y
     */
    public void setPosition(final int x, final int y){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mBanner != null) {
                    //获取屏幕设备高度
                    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

                    // Edits the banner's current params in place and hands them back through
                    // setLayout, so the gravity chosen earlier is kept and only the margins
                    // change.
                    FrameLayout.LayoutParams params1 = mBanner.getAdViewLayoutParams();
                    if(params1!=null) {
                        // y is measured from the top of the screen, and the margin is the distance
                        // from y to the bottom edge: a 1920-pixel-high screen with y = 1800 gives
                        // bottomMargin 120. x becomes a negative left margin, so x = 50 gives
                        // leftMargin -50.
                        params1.bottomMargin = screenHeight - y;
                        params1.leftMargin = -x;

                        mBanner.setLayout(params1);
                    }
                }
            }
        });

    }

    /**
     * 设置广告视图在竖直方向的位置
     * @param y
     */
    public void setPositionVertical(final int y){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mBanner != null) {
                    //获取屏幕设备高度
                    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

                    FrameLayout.LayoutParams params1 = mBanner.getAdViewLayoutParams();
                    if(params1!=null) {
                        // Same top-based conversion as setPosition; the left margin keeps whatever
                        // value it had.
                        params1.bottomMargin = screenHeight - y;

                        mBanner.setLayout(params1);
                    }
                }
            }
        });

    }

    /**
     * 设置广告视图的位置
     * @param layout
     */
    public synchronized void setLayout(int layout){
        // Only null after onDestroy; the recreated params anchor to the bottom alone, not
        // bottom-centre as in init.
        if(bannerAdViewLayoutParams ==null){
            bannerAdViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
        }
        // Codes outside LAYOUT_TYPE match no case and leave the current gravity unchanged, yet the
        // params are still passed to the banner below.
        switch (layout){
            case LAYOUT_TYPE.kLayoutTopLeft:{
                bannerAdViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                break;
            }
            case LAYOUT_TYPE.kLayoutTopCenter:{
                bannerAdViewLayoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
                break;
            }
            case LAYOUT_TYPE.kLayoutTopRight:{
                bannerAdViewLayoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
                break;
            }
            case LAYOUT_TYPE.kLayoutCenterLeft:{
                bannerAdViewLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
                break;
            }
            case LAYOUT_TYPE.kLayoutCenter:{
                bannerAdViewLayoutParams.gravity = Gravity.CENTER;
                break;
            }
            case LAYOUT_TYPE.kLayoutCenterRight:{
                bannerAdViewLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                break;
            }
            case LAYOUT_TYPE.kLayoutBottomLeft:{
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
                break;
            }
            case LAYOUT_TYPE.kLayoutBottomCenter:{
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                break;
            }
            case LAYOUT_TYPE.kLayoutBottomRight:{
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                break;
            }
        }
        // Passes the held params object itself, so each call hands the banner the same instance.
        if(mBanner != null)
            mBanner.setLayout(bannerAdViewLayoutParams);
    }

    /**
     * Nine anchor codes, 160 to 168, ordered row by row: the top, centre and bottom rows, each
     * with left, centre and right.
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
     * Unregistering first stops callbacks from reaching a banner that is being destroyed. Clearing
     * instance lets getInstance(context) build a new wrapper, while getInstance() returns null
     * until then.
     */
    public void onDestroy() {

        if(context != null && context instanceof Activity) {
            ((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        bannerAdViewLayoutParams =null;

        if(mBanner != null)
            mBanner.destory();

        instance = null;
    }

    /**
     * Looks up without creating; it logs and returns null if getInstance(context) has not run or
     * onDestroy cleared the instance.
     */
    public static BannerAds getInstance(){
        if(instance==null){
            Log.i("BannerAds", "The instance is null,You should call 'BannerAds.getInstance(context)' to initialize frist!");
        }
        return instance;
    }

    /**
     * Callbacks for every activity of the application are relayed unchanged, not only those for
     * the activity passed as context.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        mBanner.onActivityCreated(activity,bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mBanner.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mBanner.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mBanner.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mBanner.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        mBanner.onActivitySaveInstanceState(activity,bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mBanner.onActivityDestroyed(activity);
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener analyticsListener) {
        if(mBanner != null)
            mBanner.setAdsAnalyticsListener(analyticsListener);
    }

    /**
     * 获取Banner广告视图对象
     * @return
     */
    public View getAdView(){
        if(mBanner != null)
            return mBanner.getAdView();
        return null;
    }

    /**
     * 获取Banner广告视图的宽
     * @return
     */
    public int getAdViewWidth(){
        // Width, height and refresh interval all read 0 when no banner delegate exists.
        if(mBanner != null)
            return mBanner.getAdViewWidth();
        return 0;
    }

    /**
     * 获取Banner广告视图的高
     * @return
     */
    public int getAdViewHeight(){
        if(mBanner != null)
            return mBanner.getAdViewHeight();
        return 0;
    }

    /**
     * 获取Banner广告视图的自动刷新的间隔
     * @return
     */
    public int getRefreshInterval(){
        if(mBanner != null)
            return mBanner.getRefreshInterval();
        return 0;
    }

    /**
     * 设置Banner广告视图的自动刷新的间隔
     * @param interval
     */
    public void setRefreshInterval(int interval){
        if(mBanner != null)
            mBanner.setRefreshInterval(interval);
    }

    /**
     * Banner广告是否加载完成
     * @return
     */
    public boolean isLoaded() {
        // Answers with the delegate's isLoad, or false when there is no delegate.
        if(mBanner != null)
            return mBanner.isLoad();
        return false;
    }
}
