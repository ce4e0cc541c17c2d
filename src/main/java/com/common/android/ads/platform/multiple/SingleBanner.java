/*
 * Wraps one banner slot, filled by Google's DFP PublisherAdView, a Facebook AdView banner, or a
 * Facebook NativeAd shown in a custom layout, depending on the vendor code. preload checks the
 * loaded, in-flight, waiting and paused states, then posts the vendor request to the UI thread.
 * The SDK listeners either mark the ad loaded, notify the AdsListener and ask the
 * MkMultipleBanners manager to auto-show, or report the failure and park the banner in the
 * AdsManager queue. showAtTop attaches and reveals the view, arms a 12-second Timer that posts a
 * reload message to a main-looper Handler, and clears the loaded flag so that reload can run.
 * Configure through Builder (vendor, unit id, parent) before preload or show; destory releases
 * views, timer and handler.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.R;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleBanner implements AppEventListener {
    /**
     * Lifetime in seconds, compared against the second-based timestamp from updateAdValidCounter;
     * 30*60 = 1800, so a FAN ad loaded at second 1000 is still valid at second 2799 and expired at
     * second 2800.
     */
    private static final long AD_VALID_INTERVAL = (30*60);//30 minutes
    private static String TAG = "SingleBanner";
    private DFPAdListener DFPAdListener = new DFPAdListener();
    /**
     * Number of requests in flight. It is incremented before each load and decremented, clamped at
     * 0, in every load or fail callback or when loadAd throws. preload refuses to start while it
     * is above zero.
     */
    protected int loadingCounter = 0;
    /**
     * True from a successful load callback until the next resetLoadedStatus; while true preload
     * returns early, which is why showAtTop and resume reset it before a new request is wanted.
     */
    private boolean isLoad = false;
    /**
     * Counts native-ad animation swaps; 0 means the loop is stopped, and the parity picks which of
     * the text block and media view gets which slide.
     */
    private int fanNativeAnimationIndex=0;
    private Animation fanNativeAdAnimationOut;
    private Animation fanNativeAdAnimationIn;
    private LinearLayout fanNativeAdTextInfoLayout;
    private MediaView fanNativeMediaView;

    protected Handler mReloadHandler = null;
    protected int mRefreshInterval = 15 * 1000;
    /**
     * Only read by resetReloadTimer to pick the log level: any delay other than 5000 ms is logged
     * as a warning.
     */
    protected int mReloadInterval = 5 * 1000;
    protected Timer mTimer = null;
    private final int MSG_RE_CREATE_TIMER = 60005;
    protected AdsListener adsListener;
    private Activity mContext;
    /**
     * Position set by the owner; logs print it one-based as Ad_n, so the default -1 appears as
     * Ad_0.
     */
    private int index = -1;
    /**
     * Cleared by pause and set by resume; preload and the 10001 animation message both do nothing
     * while it is false.
     */
    private boolean bActive = true;
    /**
     * Epoch seconds of the last FAN load, or -1 when none is recorded; isAdExpired only considers
     * values above zero.
     */
    private long mValidCounter = -1;
    private List<SingleBanner> mSingleBannerContainer;
    private String mAdUnitId;
    private int mAdVendor;
    /**
     * Container that every ad view is added to; show throws if it is null, and destory removes all
     * of its children.
     */
    private FrameLayout mAdViewParent;
    //adPlatform
    private PublisherAdView publisherAdView;
    private AdView fanAdView;
    private LinearLayout fanNativeAdLayout;
    private NativeAd fanNativeAd;



    /**
     * Creates the main-looper reload Handler at construction, so timers and resume can post to it
     * from the first call.
     */
    protected SingleBanner(@NonNull Activity context) {
        mContext = context;
        initReloadHandler();
    }

    /**
     * Stored for the owner; nothing else in this class reads it.
     */
    public List<SingleBanner> getSingleBannerContainer() {
        return mSingleBannerContainer;
    }

    public void setSingleBannerContainer(List<SingleBanner> mSingleBannerContainer) {
        this.mSingleBannerContainer = mSingleBannerContainer;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String mAdUnitId) {
        this.mAdUnitId = mAdUnitId;
    }

    public int getAdVendor() {
        return mAdVendor;
    }

    public void setAdVendor(int mAdVendor) {
        this.mAdVendor = mAdVendor;
    }

    public FrameLayout getAdViewParent() {
        return mAdViewParent;
    }

    public void setAdViewParent(FrameLayout mAdViewParent) {
        this.mAdViewParent = mAdViewParent;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Marks the banner active and starts a request when nothing is loaded or a FAN ad has outlived
     * AD_VALID_INTERVAL. An expired ad is reset first because preload returns early while isLoad
     * is true. For a visible native ad whose animation loop is stopped, message 10001 restarts the
     * swap animation one second later.
     */
    public void resume(){
        bActive = true;
        AdsLog.d(mContext,TAG,"Ad_"+(getIndex()+1)+" <-resume->");
        if(!isLoad() || isAdExpired()){
            if(isAdExpired()){
                resetLoadedStatus();
                AdsLog.e(mContext,TAG,"Ad_"+(getIndex()+1)+" is expired,reload again...Ad Unit id = "+getAdUnitId());
            }
            preload();
        }
        // vendor 4: FAN native ad
        if(getAdVendor()==AdVendor.AD_VENDOR_FAN_NATIVE &&  getAdView().getVisibility() == View.VISIBLE && fanNativeAnimationIndex == 0){
            mReloadHandler.sendEmptyMessageDelayed(10001,1000);//10001 anim
        }
    }

    /**
     * Blocks new requests through bActive and stops the native animation loop by zeroing the
     * index, so onAnimationEnd no longer chains another swap. The media view stays hidden while
     * stopped; updateFanNativeAdAnimation makes it visible again when the loop restarts.
     */
    public void pause(){
        bActive = false;
        AdsLog.d(mContext,TAG,"Ad_"+(getIndex()+1)+" <-pause->");
        if(fanNativeAnimationIndex>0 ){//cancel the animation of native ad
            fanNativeAnimationIndex = 0;
            AdsLog.d(mContext,TAG,"stop fan native ad's animation");
            if(fanNativeAdTextInfoLayout!=null) {
                fanNativeAdTextInfoLayout.clearAnimation();
            }
            if(fanNativeMediaView!=null){
                fanNativeMediaView.clearAnimation();
                fanNativeMediaView.setVisibility(View.INVISIBLE);//for startAnimation...
            }
        }
    }

    public boolean isActive(){
        return bActive;
    }

    /**
     * Creates the DFP view on the application context. It is sized from AdsTools' tablet banner
     * size or a fixed 320x50 phone size, then bound to the unit id and the shared DFPAdListener.
     * If the tablet size lookup returns null, the method returns before the unit id and listener
     * are set.
     */
    protected void initDfpBanner() {
        publisherAdView = new PublisherAdView(this.mContext.getApplicationContext());
        List<AdSize> adSizes;

        if (AdsTools.isTablet(mContext)) {
            int[] bannerSizes = AdsTools.getAdjustBannerSize4Tablet(mContext);
            if (bannerSizes == null) {
                Log.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            } else {
                Log.d(TAG, "Get banner size for tablet: width = " + bannerSizes[0] + ",height = " + bannerSizes[1]);
                adSizes = Arrays.asList(new AdSize(bannerSizes[0], bannerSizes[1]));
                publisherAdView.setAdSizes(adSizes.toArray(new AdSize[adSizes.size()]));
            }
        } else {
            adSizes = Arrays.asList(new AdSize(320, 50));
        }

        if ((adSizes != null) && !adSizes.isEmpty()) {
            publisherAdView.setAdSizes(adSizes.toArray(new AdSize[adSizes.size()]));
        } else {
            Log.e(TAG, "Banner sizes is null");
        }

        publisherAdView.setAdUnitId(mAdUnitId);
        publisherAdView.setAdListener(DFPAdListener);
    }

    /**
     * Tablets get the 90-high Facebook banner size and phones the 50-high one; the unit id is read
     * here, so it must be set before the first FAN preload.
     */
    protected void initFanBanner() {
        boolean isTablet = AdsTools.isTablet(mContext);
        com.facebook.ads.AdSize fbAdSize;
        if (isTablet) {
            fbAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else {
            fbAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        }
        fanAdView = new AdView(mContext, getAdUnitId(), fbAdSize);
        fanAdView.setAdListener(new FANAdListener());
    }

    public boolean isLoad(){
        return isLoad;
    }

    /**
     * Clears both the loaded flag and the FAN validity timestamp, so isAdExpired reports false
     * until the next load.
     */
    public void resetLoadedStatus(){
        isLoad = false;
        resetAdVaildCounter();
    }
    /**
     * pickFromQueue Ads
     */
    public synchronized void pickFromQueue() {
        // Runs when the AdsManager queue releases this banner: clearing mReloadTimerOn lifts the
        // block set by cache2Queue, so the following preload can send a request.
        AdsLog.d(mContext,TAG,"Ad_"+(getIndex()+1)+" is picked from request queue,will try to send new request.Ad Unit id ="+getAdUnitId());
        mReloadTimerOn = false;
        preload();
    }

    /**
     * Runs after each load failure. The banner joins the AdsManager queue, and mReloadTimerOn
     * makes preload reject requests until pickFromQueue, a DFP load callback or cancelReloadTimer
     * clears it.
     */
    private void cache2Queue() {
        AdsManager.getInstance(mContext).cacheToQueue(this);
        mReloadTimerOn = true;
    }

    /**
     * 预加载当前广告
     */
    public synchronized void preload() {
        // Guards run in order: already loaded, request in flight, reload timer or queue wait
        // pending, paused. Any one of them skips the request without calling the listener.
        if (this.isLoad()) {
            AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_"+(getIndex()+1)+" already loaded,will cancel new request.Ad Unit id ="+getAdUnitId());
            return;
        }
        if(loadingCounter>0){
            AdsLog.d(mContext.getApplicationContext(),TAG,"Ad_"+(getIndex()+1)+" is loading,will cancel new request.Ad Unit id ="+getAdUnitId());
            return;
        }
        if(mReloadTimerOn){
            AdsLog.d(mContext.getApplicationContext(),TAG,"Ad_"+(getIndex()+1)+"'s self-reload mechanism is running, will cancel new request,Ad Unit id ="+getAdUnitId());
            return;
        }
        if(!isActive()){
            AdsLog.d(mContext.getApplicationContext(),TAG,"Ad_"+(getIndex()+1)+" is paused, will cancel new request,Ad Unit id ="+getAdUnitId());
            return;
        }

        AdsLog.d(mContext.getApplicationContext(),TAG,"sending a request to load Ad.....Ad Unit id ="+getAdUnitId());
        AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
        // The guards run on the caller's thread, but view creation and loadAd are posted to the UI
        // thread. A vendor code matching no case loads nothing, although ads_request has already
        // been reported.
        if(mContext instanceof Activity){
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1: DFP banner, 2: FAN banner, 4: FAN native ad
                    switch (getAdVendor()){
                        case AdVendor.AD_VENDOR_DFP:
                            dfpBannerPreload();
                            break;
                        case AdVendor.AD_VENDOR_FAN:
                            fanBannerPreload();
                            break;
                        case AdVendor.AD_VENDOR_FAN_NATIVE:
                            fanNativePreload();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Lazily creates the view, counts the request and attaches custom targeting openInStore=_yes.
     * This object is registered as the app event listener, so events sent by the creative reach
     * onAppEvent. If loadAd throws, the counter is rolled back and the listener gets
     * NETWORK_INVALID_STATE instead of waiting for a callback.
     */
    private void dfpBannerPreload() {
        if (publisherAdView == null) {
            initDfpBanner();
        }
        isLoad = false;
        loadingCounter++;
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addCustomTargeting("openInStore", "_yes").build();
        publisherAdView.setAppEventListener(this);
        try {
            publisherAdView.loadAd(adRequest);
        }catch (Exception e){
            loadingCounter--;
            if(adsListener!=null)adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
        }
    }


    /**
     * Same pattern for the Facebook banner: one AdView is reused across requests, and a throw from
     * loadAd undoes the counter increment and reports NETWORK_INVALID_STATE.
     */
    private void fanBannerPreload() {
        if (fanAdView == null) {
            initFanBanner();
        }
        isLoad = false;
        loadingCounter++;
        try {
            fanAdView.loadAd();
        }catch (Exception e){
            loadingCounter--;
            if(adsListener!=null)adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
        }
    }

    /**
     * Inflates the native layout once, using mAdViewParent only to build FrameLayout params; show
     * attaches it later. It then sizes the layout in pixels: 320x50 dp on phones, which becomes
     * 640x100 px at density 2.0, or the AdsTools tablet size. When the tablet size is null it
     * returns with the XML size, and the early field check skips sizing on later calls.
     */
    private void initFanNativeAdLayout(){
        if(fanNativeAdLayout!=null)return;
        fanNativeAdLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_fan_native_ad_diy,mAdViewParent,false);
        int height;
        int width;
        if (AdsTools.isTablet(mContext)) {
            int[] bannerSizes = AdsTools.getAdjustBannerSize4Tablet(mContext);
            if (bannerSizes == null) {
                Log.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            } else {
                height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerSizes[1], mContext.getResources().getDisplayMetrics()));
                width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerSizes[0], mContext.getResources().getDisplayMetrics()));
            }
        } else {
            height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics()));
            width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics()));
        }
        fanNativeAdLayout.getLayoutParams().width = width;
        fanNativeAdLayout.getLayoutParams().height = height;
    }

    /**
     * Unlike the banner paths, a new NativeAd is made for every request. The listener compares the
     * loaded ad against this field, so a callback from an older instance only decrements the
     * counter.
     */
    private void fanNativePreload(){
        initFanNativeAdLayout();
        loadingCounter++;
        fanNativeAd = new NativeAd(mContext.getApplicationContext(),getAdUnitId());
        fanNativeAd.setAdListener(new FANNativeAdListener());
        fanNativeAd.loadAd();
    }

    /**
     * Requires a parent and attaches the current vendor view if it has none. It then delegates to
     * showAtTop, whose own attach check finds the view already attached.
     */
    public synchronized void show() {
        if (mAdViewParent == null) {
            throw new RuntimeException(new Throwable("AdViewParent should not be null!"));
        } else {
            if (getAdView() != null && getAdView().getParent() == null) {
                mAdViewParent.addView(getAdView());
            }
            showAtTop();
        }
    }

    public MkMultipleBanners getManager() {
        return manager;
    }

    public void setManager(MkMultipleBanners manager) {
        this.manager = manager;
    }

    /**
     * Optional; each load callback calls its handleAutoShow when it is set.
     */
    private MkMultipleBanners manager;

    /**
     * Maps the vendor code to its view. Returns null before that view is created or for an unknown
     * vendor, and callers check for null.
     */
    private View getAdView(){
        View adView = null;
        switch (getAdVendor()){
            case AdVendor.AD_VENDOR_DFP:
                adView = publisherAdView;
                break;
            case AdVendor.AD_VENDOR_FAN:
                adView = fanAdView;
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVE:
                adView = fanNativeAdLayout;
                break;
        }
        return adView;
    }

    /**
     * Acts only when the view is attached to mAdViewParent. It hides the view with GONE rather
     * than detaching it, then asks preload for a replacement.
     */
    public synchronized void removeFromParent() {
        if (getAdView() == null) return;
        if (getAdView() != null && getAdView().getParent() != null &&  getAdView().getParent() == mAdViewParent) {
            getAdView().setVisibility(View.GONE);
            AdsLog.d(mContext,TAG,"Ad_"+(getIndex()+1)+" was removed,will send a new request, with ad unit = "+getAdUnitId());
            preload();
        }
    }

    /**
     * Attaches the view to mAdViewParent if needed, shows it and reports ads_showed. For a loaded
     * ad it arms a 12000 ms reload and starts the native animation loop if that loop is stopped
     * and the banner is active. An unloaded ad simply stays on screen. resetLoadedStatus runs in
     * both cases, so the preload fired by the timer is not turned away by isLoad.
     */
    public synchronized void showAtTop() {
        if (getAdView() == null) return;
        if (getAdView().getParent() == null || getAdView().getParent()!= mAdViewParent) {
            mAdViewParent.addView(getAdView());
        }
        getAdView().setVisibility(View.VISIBLE);
        AdsMsg.sendAdsEvent("ads_showed",getAdUnitId());
        if (isLoad()) {
            AdsLog.e(mContext.getApplicationContext(), TAG, "Ad_"+(getIndex()+1)+" show at top with unit id = " + getAdUnitId());
            resetReloadTimer(12000);
            if(getAdVendor() == AdVendor.AD_VENDOR_FAN_NATIVE && isActive() && fanNativeAnimationIndex == 0)
                updateFanNativeAdAnimation();
        } else {
            AdsLog.e(mContext, TAG, "Ad_"+(getIndex()+1)+" keep showing at top( Since other ads are all failed ) with unit id = " + getAdUnitId());
        }
        resetLoadedStatus();

    }


    /**
     * Cancels the timer first so no reload fires during teardown. It then detaches views, destroys
     * each SDK object and the media view, and removes pending handler messages, including the
     * 10001 animation message. The listener, the DFP listener and the context fields end up null.
     */
    public synchronized void destory() {
        cancelReloadTimer();
        if(mAdViewParent!=null){
            mAdViewParent.removeAllViews();
        }
        if (publisherAdView != null) {
            publisherAdView.destroy();
            publisherAdView = null;
        }
        if (fanAdView != null) {
            if(fanAdView.getParent()!=null){
                ((ViewGroup)fanAdView.getParent()).removeAllViews();
            }
            fanAdView.destroy();
            fanAdView = null;
        }
        if(fanNativeAd!=null){
            fanNativeAd.destroy();
            fanNativeAd = null;
        }
        if(fanNativeMediaView!=null){
            if(fanNativeMediaView.getParent()!=null){
                ((ViewGroup)fanNativeMediaView.getParent()).removeAllViews();
            }
            fanNativeMediaView.removeAllViews();
            fanNativeMediaView.destroy();
            fanNativeMediaView = null;
        }

        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }

        adsListener = null;
        DFPAdListener = null;
        mContext = null;
    }

    /**
     * Returns the DFP view whatever the vendor, so it is null for FAN vendors or before
     * initDfpBanner runs.
     */
    public View getPublisherAdView() {
        return publisherAdView;
    }

    /*
    * Begin DFP listener
    *
    * */
    @Override
    public void onAppEvent(String name, String data) {
        // Only the app event named click acts: it opens the store through AdsTools with the event
        // data and reports ads_clicked. Other event names are just logged.
        AdsLog.d(mContext, TAG, "AppEvent name = " + name + ",data = " + data);
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            AdsTools.openAppStore(mContext, data);
            AdsMsg.sendAdsEvent("ads_clicked",getAdUnitId());
        }
    }

    /**
     * Native-ad callbacks; failure mirrors the banner listeners by reporting NETWORK_NO_FILL and
     * queueing the banner.
     */
    private class FANNativeAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            loadingCounter--;
            if (loadingCounter < 0) loadingCounter = 0;
            AdsLog.d(mContext.getApplicationContext(), TAG, "FAN Banner ad failed to load.Ad Unit id = " + getAdUnitId() + "\n " + adError.getErrorMessage());
            if (adsListener != null)
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            cache2Queue();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loadingCounter--;
            if (loadingCounter < 0) loadingCounter = 0;
            // Ignores a callback for any NativeAd other than the current one, after the in-flight
            // counter has already been decremented.
            if (fanNativeAd == null || fanNativeAd != ad) {
                return;
            }
            // Releases click registration from the previous ad before inflateAd registers the
            // layout for this one.
            fanNativeAd.unregisterView();

            inflateAd(fanNativeAd, fanNativeAdLayout, mContext);
            isLoad = true;
            // Stamps the load time that isAdExpired measures against.
            updateAdValidCounter();
            AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog  onBannerLoaded.Ad Unit id = " + getAdUnitId());
            if (adsListener != null) adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
            // Lets the manager decide whether this banner should be shown now.
            if(getManager()!=null)getManager().handleAutoShow();
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Banner callbacks: a load sets isLoad and the validity stamp; an error clears the in-flight
     * count, reports NETWORK_NO_FILL and parks the banner in the AdsManager queue.
     */
    private class FANAdListener implements AdListener {


        @Override
        public void onError(Ad ad, AdError adError) {
            loadingCounter--;
            if (loadingCounter < 0) loadingCounter = 0;
            AdsLog.d(mContext.getApplicationContext(), TAG, "FAN Banner ad failed to load.Ad Unit id = " + getAdUnitId() + "\n " + adError.getErrorMessage());
            if (adsListener != null)
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            cache2Queue();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loadingCounter--;
            if (loadingCounter < 0) loadingCounter = 0;
            isLoad = true;
            updateAdValidCounter();
            AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog  onBannerLoaded.Ad Unit id = " + getAdUnitId());
            if (adsListener != null) adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
            if(getManager()!=null)getManager().handleAutoShow();
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            AdsLog.i(mContext.getApplicationContext(), TAG, "FAN  onLoggingImpression");

        }
    }

    /**
     * DFP callbacks. Unlike the FAN listeners, onAdLoaded records no validity timestamp, which
     * matches isAdExpired considering only FAN vendors. It does clear mReloadTimerOn.
     */
    private class DFPAdListener extends com.google.android.gms.ads.AdListener {

        public DFPAdListener() {
            super();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (adsListener != null)
                adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
        }

        /**
         * The SDK error code i is not forwarded; every failure is reported as NETWORK_NO_FILL, and
         * the banner is queued.
         */
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            loadingCounter--;
            if (loadingCounter < 0) loadingCounter = 0;
            AdsLog.d(mContext.getApplicationContext(), TAG, "DFP Banner ad failed to load.Ad Unit id = " + getAdUnitId());
            if (adsListener != null)
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            cache2Queue();
        }

        /**
         * Leaving the app through the ad is reported as ads_clicked.
         */
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog onBannerExpanded. Ad Unit id = " + getAdUnitId());
            if (adsListener != null)
                adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loadingCounter--;
            if (loadingCounter < 0) loadingCounter = 0;
            isLoad = true;
            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
            AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog  onBannerLoaded.Ad Unit id = " + getAdUnitId());
            if (adsListener != null) adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            if(getManager()!=null)getManager().handleAutoShow();
            // Ends any queue wait left by an earlier failure, since the banner now holds a loaded
            // ad.
            mReloadTimerOn = false;
        }
    }

    /*
    * Native Ad
    *
    * */
    private void inflateAd(NativeAd nativeAd, View adView,Context context) {
// Size the ad icon.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        // The icon's minimum size matches the banner height: 90 dp on tablets and 50 dp on phones,
        // converted to pixels.
        int adIconSize;
        if (AdsTools.isTablet(mContext)) {
            adIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, mContext.getResources().getDisplayMetrics());
        } else {
            adIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
        }
        nativeAdIcon.setMinimumHeight(adIconSize);
        nativeAdIcon.setMinimumWidth(adIconSize);
// Set the Text.
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setBackgroundColor(Color.GREEN);
        // Kept in a field because the animation loop slides this block against the media view, and
        // pause clears its animation.
        fanNativeAdTextInfoLayout = (LinearLayout)adView.findViewById(R.id.native_ad_text_info);

        if (AdsTools.isTablet(context)) {
            nativeAdCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            nativeAdCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        if (AdsTools.isTablet(context)) {
            nativeAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            nativeAdBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            nativeAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            nativeAdBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
// Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
// Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // The layout is reused across loads, so the previous AdChoices view is removed before the
        // new one is added.
        if(adChoicesContainer.getChildCount()>0){
            adChoicesContainer.removeAllViews();
        }
        adChoicesContainer.setBackgroundColor(Color.argb(100,0,0,1));
        adChoicesContainer.addView(adChoicesView);
        // Stored for the animation loop, for pause, and for release in destory.
        fanNativeMediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
// Set the Media View.
        fanNativeMediaView.setNativeAd(nativeAd);
// Register the CTA button, icon, body and title to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                Arrays.asList(nativeAdCallToAction,nativeAdIcon,nativeAdBody,nativeAdTitle));

    }

    /**
     * Builds both translate animations once. Only fanNativeAdAnimationIn (0 to +1 own height) has
     * a listener. Its end calls updateFanNativeAdAnimation again while the index is nonzero, so
     * each swap schedules the next, and the loop stops once pause zeroes the index.
     */
    private void initNativeAdAnimation(){
        if(fanNativeAdAnimationOut==null){
            fanNativeAdAnimationOut = creatAnimation(-1,0);
        }
        if(fanNativeAdAnimationIn==null){
            fanNativeAdAnimationIn = creatAnimation(0,1);
            fanNativeAdAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(fanNativeAnimationIndex>0){
                        updateFanNativeAdAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Runs one swap. On an even index the text block gets fanNativeAdAnimationIn, the media view
     * gets fanNativeAdAnimationOut, and the text is brought to front; odd indices reverse the
     * roles. Returns before touching the index when either view is missing, leaving the loop
     * stopped.
     */
    private void updateFanNativeAdAnimation(){
        initNativeAdAnimation();
        if(fanNativeAdTextInfoLayout==null || fanNativeMediaView==null)return;
        if(fanNativeMediaView!=null && fanNativeMediaView.getVisibility() == View.INVISIBLE){
            fanNativeMediaView.setVisibility(View.VISIBLE);
        }
        FrameLayout parent = (FrameLayout) fanNativeAdTextInfoLayout.getParent();
        if(fanNativeAnimationIndex%2==0) {
            fanNativeAdTextInfoLayout.startAnimation(fanNativeAdAnimationIn);
            fanNativeMediaView.startAnimation(fanNativeAdAnimationOut);
            parent.bringChildToFront(fanNativeAdTextInfoLayout);
        }else{
            fanNativeAdTextInfoLayout.startAnimation(fanNativeAdAnimationOut);
            fanNativeMediaView.startAnimation(fanNativeAdAnimationIn);
            parent.bringChildToFront(fanNativeMediaView);
        }
        fanNativeAnimationIndex++;
        // Wrapping from 1000 back to 2 keeps the parity even and the value above zero, so the
        // alternation continues without falling into the stopped state.
        if(fanNativeAnimationIndex == 1000)fanNativeAnimationIndex = 2;
    }

    /**
     * Vertical slide measured in multiples of the view's own height: (-1,0) moves from one height
     * above into place, and (0,1) moves from place to one height below. Each waits 3000 ms and
     * then runs for 1000 ms, so a swap completes about every 4 seconds.
     */
    private Animation creatAnimation(float fromYDelta,float toYDelta){
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0, TranslateAnimation.RELATIVE_TO_SELF,0, TranslateAnimation.RELATIVE_TO_SELF,fromYDelta, TranslateAnimation.RELATIVE_TO_SELF,toYDelta);
        animation.setDuration(1000);
        animation.setStartOffset(3000);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /**
     * Stored in seconds to match AD_VALID_INTERVAL.
     */
    private void updateAdValidCounter(){
        mValidCounter = System.currentTimeMillis()/1000;
    }

    private void resetAdVaildCounter(){
        mValidCounter = -1;
    }

    /**
     * True only when a timestamp is recorded and fewer than 1800 seconds have passed since it.
     */
    private boolean isAdVaild(){
        long now = System.currentTimeMillis()/1000;
        return(mValidCounter>0  &&  (now - mValidCounter) < AD_VALID_INTERVAL);
    }

    /**
     * Only FAN banner and FAN native ads can expire. A cleared timestamp of -1 counts as not
     * expired, so a never-loaded or reset banner is left to the isLoad check in resume.
     */
    public boolean isAdExpired(){
        int vendor = getAdVendor();
        return ((vendor == AdVendor.AD_VENDOR_FAN || vendor == AdVendor.AD_VENDOR_FAN_NATIVE) && mValidCounter > 0 && !isAdVaild())?true:false;
    }

    /*
    * reload with interval
    *
    * */
    public synchronized void cancelReloadTimer() {
        // Stops any pending reload task and clears mReloadTimerOn, which also ends a queue wait
        // set by cache2Queue.
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        mReloadTimerOn = false;
    }
    /**
     * True while a reload timer is pending or the banner waits in the AdsManager queue; preload
     * refuses to run while it is set.
     */
    private boolean mReloadTimerOn = false;
    /**
     * Replaces any existing timer with a new one that fires once after time ms on the Timer's
     * background thread. Setting mReloadTimerOn at the end keeps preload blocked until the timer
     * fires.
     */
    protected synchronized void resetReloadTimer(int time) {
        cancelReloadTimer();
        mTimer = new Timer();
        if (time != mReloadInterval) {
            AdsLog.w(mContext.getApplicationContext(), TAG, "banner will be reloading......" + time + " ms later; Ad unit id=" + getAdUnitId());
        } else {
            AdsLog.d(mContext.getApplicationContext(), TAG, "banner will be reloading......" + time + " ms later; Ad unit id=" + getAdUnitId());
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own Timer and clears the flag before posting, so the
                // main-thread preload it triggers gets past the timer guard.
                cancelReloadTimer();
                mReloadTimerOn = false;
                // The handler is null after destory, and then the reload is dropped.
                if (mReloadHandler != null)
                    mReloadHandler.sendEmptyMessage(AdsMsg.MSG_RELOAD_BANNER);//60001 reload
            }
        }, time);
        mReloadTimerOn = true;
    }


    /**
     * Creates, once, a main-looper Handler. It turns MSG_RELOAD_BANNER into preload on the UI
     * thread and message 10001 into one animation swap, which is skipped while paused.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == AdsMsg.MSG_RELOAD_BANNER) {
                        preload();
                    }
                    else if(msg.what == 10001 && isActive()){//anim
                        AdsLog.d(mContext.getApplicationContext(),TAG,"restart fan native ad's animation");
                        updateFanNativeAdAnimation();
                    }
                }
            };
        }
    }

    /**
     * Fluent setup of one SingleBanner created in the constructor; build returns that same
     * instance on every call, so repeated builds share it.
     */
    public static class Builder {
        private  SingleBanner banner;
        public Builder(Activity context){
           banner = new SingleBanner(context);
        }

        public Builder setManager(MkMultipleBanners manager) {
            banner.setManager(manager);
            return this;
        }

        public Builder setAdVendor(int vendor){
            banner.setAdVendor(vendor);
            return this;
        }

        public Builder setAdUnitId(String id){
            banner.setAdUnitId(id);
            return this;
        }

        public Builder setAdListener(AdsListener adListener){
            banner.setAdsListener(adListener);
            return this;
        }

        public Builder setAdViewParent(FrameLayout parent){
            banner.setAdViewParent(parent);
            return this;
        }
        public Builder setContainer(List<SingleBanner> container){
            banner.setSingleBannerContainer(container);
            return this;
        }

        public Builder setIndex(int index){
            banner.setIndex(index);
            return this;
        }

        public  SingleBanner build(){
            Log.d(TAG,"this ＝ "+banner);
            return banner;
        }
    }
}
