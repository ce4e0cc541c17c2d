/*
 * Manages one rewarded-video slot that is backed by either Google Mobile Ads rewarded video or
 * AdColony, depending on the vendor value of its RewardAdUnitEntry. A Builder fills in the app id,
 * unit ids, listeners and index. preload() then hands off to a vendor-specific loader that rotates
 * through the unit ids. show() plays the loaded ad behind a lock mask, with a six-second open
 * timeout. Vendor callbacks update the shared bLoaded, bWaittingLoaded and mLoadingCount state,
 * forward events to both listeners, and schedule retries through a Timer that posts to a
 * main-looper Handler. Each close triggers a new preload, and destroy() tears down the timers, the
 * handler, the vendor objects and the listeners.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.common.android.view.LockMask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleReward
{
    private final static String TAG = "SingleReward";
    private Context mContext = null;
    private AdsListener mAdsListener;
    private MkCustomRewardedVideoListener mkCustomRewardedVideoListener;
    /**
     * Set when a vendor reports a fill, and cleared when the ad opens, fails to load, expires or
     * times out. isPreloaded() reads it for both vendors.
     */
    private boolean bLoaded = false;
    /**
     * In-flight guard: both preload paths skip sending a new request while this is set, so a
     * failure or fill callback must clear it or loading stalls.
     */
    private boolean bWaittingLoaded = false;
    /**
     * Only ever set to false in this code, right before each onRewarded forward.
     */
    private boolean isSkipped = false;
    protected Handler mReloadHandler = null;
    /**
     * Retry delay in milliseconds (10 s), used both for reload-after-failure and for the paused
     * re-check loop.
     */
    protected int mReloadInterval = 10*1000;
    /**
     * Holds at most one pending reload or check task, because resetReloadTimer cancels the old
     * timer before creating a new one.
     */
    protected Timer mTimer = null;
    /**
     * Raised by one per request sent and lowered on fill and by the reload message;
     * adcolonyPreload only requests while it is at most zero.
     */
    protected int mLoadingCount = 0;
    private RewardAdUnitEntry mAdUnitInfo;
    /**
     * Grows by one on every changeAdId call; taken modulo the unit count to rotate through the
     * ids.
     */
    private int mAdIdIndexCounter = 0;
    /**
     * Unit id of the most recent request, used in logs and analytics events.
     */
    private String mCurrentAdID = null;

    //ad vendor ads api
    private RewardedVideoAd dfpRewardedVideoAd;
    private AdColonyInterstitial adColonyRewardedVideoAd;
    /**
     * Shared by both vendor init paths: once either sets it, neither init runs again for this
     * instance.
     */
    private boolean bAdVendorSDKInited = false;
    /**
     * Zero-based slot position; logs print it plus one, so the default -1 shows as Ad_0.
     */
    private int index = -1;
    /**
     * Cleared by pause(); while false, preload() only re-arms the check timer instead of
     * requesting.
     */
    private boolean bActive = true;

    //listener for SDK
    private RewardedVideoAdListener dfpRewardedVideoAdListener;
    private AdColonyInterstitialListener  adColonyInterstitialListener;
    private AdColonyRewardListener adColonyRewardListener;
    /**
     * Watches the gap between show() and the vendor's open callback; null when no show is pending.
     */
    private Timer mShowVideoTimeoutTimer;
    /**
     * Each Builder creates its SingleReward in its constructor, and every setter mutates that same
     * object, so build() returns the same instance each time it is called.
     */
    public static class Builder{
        private SingleReward singleReward;

        public Builder(Context context){
            singleReward = new SingleReward(context);
        }

        public Builder setAppID(String appID){
            singleReward.setAppID(appID);
            return this;
        }

        public Builder setAdListener(AdsListener adsListener){
            singleReward.setAdsListener(adsListener);
            return this;
        }

        public Builder setMkCustomRewardedVideoListener(MkCustomRewardedVideoListener listener){
            singleReward.setMkCustomRewardedVideoListener(listener);
            return this;
        }


        /**
         * Can be called repeatedly to register several unit ids for changeAdId to rotate through.
         */
        public Builder addAdID(String id){
            singleReward.addAdID(id);
            return this;
        }

        public Builder setIndex(int index){
            singleReward.setIndex(index);
            return this;
        }

        public SingleReward build(){
            Log.d(TAG,"this ＝ "+singleReward);
            return singleReward;
        }
    }
    /**
     * Creates an empty unit entry and the reload handler; the handler is bound to the main looper,
     * so construction does not need to happen on the UI thread.
     */
    public SingleReward(Context context){

        mContext = context;
        mAdUnitInfo = new RewardAdUnitEntry();
        initReloadHandler();
    }

    /**
     * Does not cancel pending timers; it only makes preload() and MSG_CHECK_TIMER fall back to the
     * re-check loop.
     */
    public void pause(){
        bActive = false;
    }

    public void resume(){
        bActive = true;
    }

    public boolean isActive(){
        return bActive;
    }

    public void setMkCustomRewardedVideoListener(MkCustomRewardedVideoListener mkCustomRewardedVideoListener) {
        this.mkCustomRewardedVideoListener = mkCustomRewardedVideoListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.mAdsListener = adsListener;
    }


    public void setAppID(String appID){
        if(mAdUnitInfo != null){
            mAdUnitInfo.setAppId(appID);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Adding adID to specific RewardAdUnitEntry
     * @param adID
     */
    public void addAdID(String adID){
        if(mAdUnitInfo != null){
            mAdUnitInfo.addAdUnits(adID);
        }
    }

    /**
     * For DFP this relies on bLoaded alone; for AdColony it also requires a held, unexpired ad
     * object. Any other vendor value yields false.
     */
    public boolean isPreloaded(){

        boolean bState = false;
        int vendor = getVendor();
        // vendor 1: DFP, vendor 3: AdColony
        switch (vendor){
            case AdVendor.AD_VENDOR_DFP:
                bState = bLoaded;
                break;
            case AdVendor.AD_VENDOR_ADCOLONY:
                bState = bLoaded && adColonyRewardedVideoAd != null && !adColonyRewardedVideoAd.isExpired();
                break;
        }
        return bState;
    }

    /**
     * Preload advertisement
     */
    public synchronized void preload(){
        // While paused, no request is sent; instead a check is scheduled every mReloadInterval
        // until resume() lets it through.
        if(!isActive()){
            AdsLog.d(mContext,TAG,"Ad_"+(getIndex()+1)+" paused,request will be canceled.(id = "+mCurrentAdID+")");
            resetReloadTimer(mReloadInterval, AdsMsg.MSG_CHECK_TIMER);
            return;
        }
        int vendor = getVendor();
        // An unknown vendor does nothing here and schedules no retry.
        switch (vendor){
            case AdVendor.AD_VENDOR_DFP:
                dfpPreload();
                break;
            case AdVendor.AD_VENDOR_ADCOLONY:
                adcolonyPreload();
                break;
        }
    }

    /**
     * show ad if loaded
     * @return true if showing was started
     */
    public synchronized boolean show(){
        // True only means showing was queued on the UI thread; the queued runnable re-checks the
        // ad and may still do nothing.
        boolean bState = false;
        int vendor = getVendor();
        switch (vendor){
            case AdVendor.AD_VENDOR_DFP:
                bState = dfpShow();
                break;
            case AdVendor.AD_VENDOR_ADCOLONY:
                bState = adcolonyShow();
                break;
        }
        return bState;
    }

    /**
     * Returns -1 only without a unit entry, which the constructor always creates.
     */
    public int getVendor(){
        if(mAdUnitInfo != null){
            return mAdUnitInfo.getVendor();
        }
        return -1;
    }

    public String getAdAppID(){
        if(mAdUnitInfo != null){
            return mAdUnitInfo.getAppId();
        }
        return null;
    }

    /**
     * auto change AdUnitID by index
     * @return the next ad unit id, or null if there is none
     */
    public String changeAdId(){
        String currentAdUnitId = null;
        if(mAdUnitInfo != null && !mAdUnitInfo.getAdUnits().isEmpty()){
            // Round robin: with three ids, successive calls use indices 0, 1, 2, 0. With an empty
            // list the result is null and the counter is left unchanged.
            int adIndexCounter = mAdIdIndexCounter % mAdUnitInfo.getAdUnits().size();
            mAdIdIndexCounter++;
            currentAdUnitId = mAdUnitInfo.getAdUnits().get(adIndexCounter).getAdUnitId();
        }
        return currentAdUnitId;
    }


    /**
     * reset reload message handler
     */
    private void initReloadHandler() {
        // Created once per instance; destroy() nulls it, which is why timer tasks check for null
        // before posting.
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 60004: reload after a failed load, 70001: check again while paused
                    if (msg.what == AdsMsg.MSG_RELOAD_REWARDED) {
                        // Releases the count taken by the failed request, so adcolonyPreload's
                        // gate reopens. For example, a failure leaves the count at 1, this message
                        // drops it to 0, and preload() sends a new request that raises it back to
                        // 1.
                        mLoadingCount--;
                        preload();
                    }else if(msg.what == AdsMsg.MSG_CHECK_TIMER){
                        if(isActive()){
                            // Lowered only when positive, so repeated check messages never push
                            // the count below zero.
                            if(mLoadingCount > 0){
                                mLoadingCount--;
                            }
                            preload();
                        }else{
                            // Still paused, so the check is re-armed, making a paused slot poll
                            // every mReloadInterval.
                            resetReloadTimer(mReloadInterval, AdsMsg.MSG_CHECK_TIMER);
                        }
                    }
                }
            };
        }
    }


    /**
     * Cancelling discards the pending task. The method does nothing when no timer exists.
     */
    public void cancelReloadTimer(){

        if(mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * reset reload timer
     * @param time      interval to execute the task
     * @param messageCode       message code to identify the message
     */
    protected synchronized void resetReloadTimer(int time , final int messageCode ){
        // Cancelling first keeps at most one pending task, so a later call replaces an earlier
        // one.
        cancelReloadTimer();
        if (messageCode == AdsMsg.MSG_RELOAD_REWARDED) {
            AdsLog.d(mContext,TAG,"Ad_"+(getIndex()+1)+" will try to load after "+(time/1000)+"s,(id = "+mCurrentAdID+")");
        }else {
            AdsLog.d(mContext,TAG,"Ad_"+(getIndex()+1)+" is waitting for being resumed,check in"+(time/1000) +"s,(id = "+mCurrentAdID+")");
        }
        // A fresh Timer is needed each time because a cancelled java.util.Timer throws
        // IllegalStateException on schedule.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread; posting to the handler moves the retry onto
                // the main thread, and the null check covers a destroyed instance.
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(messageCode);
                }

            }
        }, time );
    }



    /**
     * After a 300 ms delay on the main thread, reports the close to both listeners and then starts
     * loading the next ad.
     */
    private void notifyRewawrdCollpose(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+"  rewarded video collposed,adid = "+mCurrentAdID);

                if(mAdsListener != null){
                    mAdsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
                }

                if(mkCustomRewardedVideoListener != null){
                    //提供额外关闭广告回调，以便客户执行某些操作
                    mkCustomRewardedVideoListener.onRewardedVideoAdClosed(getVendor());
                }

                preload();
            }
        },300);
    }


    /**
     * Clears both flags so that the next preload is not blocked by the in-flight guard.
     */
    private void resetAdsLoadedStatus(){
        bLoaded = false;
        bWaittingLoaded = false;
    }

    /**
     * The listeners run before bLoaded is set, so isPreloaded() or show() called from inside
     * onAdsLoaded still see the ad as not loaded.
     */
    private void notifyRewardLoaded(){
        AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" onRewardedVideoLoadSuccess,adid = "+mCurrentAdID);
        //回调广告
        if(mAdsListener != null){
            //提供广告回调
            mAdsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
        }

        if(mkCustomRewardedVideoListener != null){
            //提供额外加载回调，以便客户执行某些操作
            mkCustomRewardedVideoListener.onRewardedVideoAdLoaded(getVendor());
        }

        bLoaded = true;
        bWaittingLoaded = false;
        // A fill arrived, so any pending retry is dropped.
        cancelReloadTimer();
        // Releases the count taken when the request was sent.
        mLoadingCount--;
    }

    /**
     * Stops the open timeout and closes the lock mask on the UI thread. It is called by the open
     * callbacks, by the timeout itself and by destroy().
     */
    private void cancelShowVideoTimeoutTimer(){
        if(mShowVideoTimeoutTimer != null){
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }


        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });

        }

    }
    /**
     * Arms a single 6000 ms timeout (not re-armed if one is already pending) and shows the lock
     * mask when the context is an Activity. If no open callback cancels it in time, the task
     * reports VIDEO_PLAYBACK_ERROR and reloads.
     */
    private void createShowVideoTimeoutTimer(){
        //超时检测
        if(mShowVideoTimeoutTimer == null){
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so the listener calls and preload() below also run
                    // off the main thread.
                    cancelShowVideoTimeoutTimer();
                    if(getVendor() == AdVendor.AD_VENDOR_ADCOLONY){
                        // Dropping the AdColony ad makes isPreloaded() false, so the following
                        // preload requests a fresh one.
                        adColonyRewardedVideoAd = null;
                    }
                    if(mAdsListener != null){
                        mAdsListener.onAdsFailed(AdType.AdTypeRewardedAds,AdsErrorCode.VIDEO_PLAYBACK_ERROR);
                    }

                    if(mkCustomRewardedVideoListener != null){
                        mkCustomRewardedVideoListener.onRewardedVideoAdOpenedFailed(getVendor());
                    }
                    resetAdsLoadedStatus();
                    preload();
                }
            },6000);
        }


        if(mContext != null && mContext instanceof Activity){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    LockMask.getInstance().showMask((Activity)mContext,LockMask.DEFAULT_UI_1,153);
                }
            });

        }


    }





    /**
     * Gets the rewarded video instance through the application context and attaches the lazily
     * built listener, at most once per instance.
     */
    private void initDfpReward(){
        if(!bAdVendorSDKInited){
            //Init the vendor SDK
            dfpRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext.getApplicationContext());
            dfpRewardedVideoAd.setRewardedVideoAdListener(getDfpRewardedVideoAdListener());

            bAdVendorSDKInited = true;
        }
    }
    /**
     * Runs only when no request is in flight and the context is an Activity; the vendor calls
     * happen on the UI thread.
     */
    private void dfpPreload(){

        //是否在加载请求锁里面
        if(!bWaittingLoaded && mContext != null && mContext instanceof Activity)
        {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(dfpRewardedVideoAd == null){
                        initDfpReward();
                    }

                    //switch to the next ad unit id
                    mCurrentAdID = changeAdId();

                    // No request is sent if the instance already holds a loaded ad.
                    if(dfpRewardedVideoAd != null && !dfpRewardedVideoAd.isLoaded()){

                        // Marks the request in flight and counts it; the load and fail callbacks
                        // clear the flag.
                        bWaittingLoaded = true;
                        mLoadingCount ++;

                        AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+"  preload Rewarded ads,adid = "+mCurrentAdID);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        dfpRewardedVideoAd.loadAd(mCurrentAdID,adRequest);

                        //上报 ADS 统计信息
                        AdsMsg.sendAdsEvent("ads_request",mCurrentAdID);

                        // Stays false until onRewardedVideoAdLoaded reports the fill.
                        bLoaded = false;
                    }
                }
            });

        }



    }

    /**
     * Needs network, a preloaded ad and an Activity context; the UI runnable re-checks isLoaded()
     * before showing.
     */
    private boolean dfpShow(){
        boolean bState = false;


        if(AdsTools.isNetworkAvailable(mContext)){

            if(isPreloaded() && mContext != null && mContext instanceof Activity){

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(dfpRewardedVideoAd.isLoaded()){
                            AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+"  Rewarded ads show,adid = "+mCurrentAdID);

                            // The timeout is armed before show() so the mask covers the gap until
                            // onRewardedVideoAdOpened cancels it.
                            createShowVideoTimeoutTimer();
                            dfpRewardedVideoAd.show();

                            if(mkCustomRewardedVideoListener != null){
                                //提供额外打开广告回调，以便客户执行某些操作
                                mkCustomRewardedVideoListener.onRewardedVideoAdOpened(getVendor());
                            }
                        }
                    }
                });

                bState = true;
            }

        }

        return bState;
    }


    /**
     * Built lazily once and reused for every request; destroy() drops it.
     */
    public RewardedVideoAdListener getDfpRewardedVideoAdListener() {
        if(dfpRewardedVideoAdListener == null){
            dfpRewardedVideoAdListener = new RewardedVideoAdListener() {

                @Override
                public void onRewardedVideoAdLoaded() {
                    notifyRewardLoaded();
                    bLoaded = true;

                    bWaittingLoaded = false;
                    //上报 ADS 统计信息
                    AdsMsg.sendAdsEvent("ads_loaded",mCurrentAdID);
                }

                @Override
                public void onRewardedVideoAdOpened() {

                    AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" onRewardedVideoExpanded,adid = "+mCurrentAdID);

                    if(mAdsListener != null){
                        mAdsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
                    }

                    if(mkCustomRewardedVideoListener != null){
                        //提供额外打开广告回调，以便客户执行某些操作
                        mkCustomRewardedVideoListener.onRewardedVideoAdOpened(getVendor());
                    }

                    AdsMsg.sendAdsEvent("ads_showed",mCurrentAdID);

                    // The ad is consumed once it opens, so the timeout stops and the loaded flags
                    // reset, allowing the next preload to request.
                    cancelShowVideoTimeoutTimer();
                    resetAdsLoadedStatus();
                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                    // A close leads to the delayed collapse report and a fresh preload.
                    notifyRewawrdCollpose();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    String name = rewardItem.getType();
                    int amount = rewardItem.getAmount();

                    AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" onRewarded,adid = "+mCurrentAdID+",Reward name : "+name+";Reward amount :"+amount);

                    isSkipped = false;
                    if(mAdsListener != null && mAdsListener instanceof AdsListenerWithRewarded) {
                        ((AdsListenerWithRewarded) mAdsListener).onRewarded(name,amount,isSkipped);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                    if(mkCustomRewardedVideoListener != null){
                        //广告被点击回调
                        mkCustomRewardedVideoListener.onRewardedVideoAdLeftApplication(getVendor());
                    }

                    AdsMsg.sendAdsEvent("ads_clicked",mCurrentAdID);
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                    // Clearing the flags first ensures that the scheduled retry is not blocked by
                    // the in-flight guard.
                    resetAdsLoadedStatus();

                    AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" rewarded video is not available with an error = "+errorCode+",adid = "+mCurrentAdID+"，will try to reload after "+mReloadInterval+"ms");
                    //回调广告
                    if(mAdsListener != null){
                        //提供广告回调
                        mAdsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
                    }

                    if(mkCustomRewardedVideoListener != null){
                        //提供额外加载失败回调，以便客户执行某些操作
                        mkCustomRewardedVideoListener.onRewardedVideoAdFailedToLoad(getVendor(),errorCode+"");
                    }

                    // When active, MSG_RELOAD_REWARDED lowers the count and preloads; when paused,
                    // the check loop waits for resume().
                    if(isActive()) {
                        resetReloadTimer(mReloadInterval, AdsMsg.MSG_RELOAD_REWARDED);
                    }else{
                        resetReloadTimer(mReloadInterval,AdsMsg.MSG_CHECK_TIMER);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            };
        }

        return dfpRewardedVideoAdListener;
    }


    /**
     * Configures AdColony with the app id and every registered zone id. mContext must be an
     * Activity here, or the cast throws ClassCastException. With no ids the flag stays false and
     * the next call tries again.
     */
    private void initAdcolonyReward(){
        if(!bAdVendorSDKInited){
            AdColonyAppOptions appOptions = new AdColonyAppOptions();
            if(mAdUnitInfo != null && !mAdUnitInfo.getAdUnits().isEmpty()){
                List<String> idsList = new ArrayList<>();
                for(AdUnitEntry unitEntry:mAdUnitInfo.getAdUnits()){
                    idsList.add(unitEntry.getAdUnitId());
                }

                AdColony.configure((Activity)mContext,appOptions,getAdAppID(), idsList.toArray(new String[idsList.size()]) );

                AdColony.setRewardListener(getAdColonyRewardListener());
                bAdVendorSDKInited = true;
            }


        }
    }
    private void adcolonyPreload(){

        // For example, after a fill the count is 0 but isPreloaded() is true, so nothing is sent;
        // after a request the count is 1, so later calls wait for a fill or a reload message.
        if(!isPreloaded() && mLoadingCount <= 0){

            //init ads sdk
            initAdcolonyReward();

            // Takes the instance lock, which is reentrant when reached through the synchronized
            // preload().
            synchronized (this) {
                if (mContext instanceof Activity) {

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The in-flight guard is checked again on the UI thread, where the
                            // flag is set.
                            if (!bWaittingLoaded) {
                                if (adColonyRewardedVideoAd == null || adColonyRewardedVideoAd.isExpired()) {

                                    bWaittingLoaded = true;
                                    mLoadingCount++;
                                    mCurrentAdID = changeAdId();
                                    AdsLog.i(mContext, TAG, AdUnitEntry.getVendorKey(getVendor()) + " Rewarded ads preload()");
                                    AdsLog.d(mContext, TAG, AdUnitEntry.getVendorKey(getVendor()) + " request adid =" + mCurrentAdID);
                                    AdsMsg.sendAdsEvent("ads_request", getAdAppID() + "," + mCurrentAdID);
                                    // The result arrives through the shared interstitial
                                    // listener's fill and no-fill callbacks.
                                    AdColony.requestInterstitial(mCurrentAdID,getAdColonyInterstitialListener());
                                }
                            } else {
                                Log.e(TAG, AdUnitEntry.getVendorKey(getVendor()) + " preload is already started,waitting the task done");
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Same flow as dfpShow, but the UI runnable only checks that an ad object is held.
     */
    public boolean adcolonyShow(){
        boolean bState = false;

        if(AdsTools.isNetworkAvailable(mContext)){

            if(isPreloaded() && mContext != null && mContext instanceof Activity){

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(adColonyRewardedVideoAd != null){

                            AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" Rewarded ads show,adid = "+mCurrentAdID);

                            createShowVideoTimeoutTimer();
                            adColonyRewardedVideoAd.show();

                            if(mkCustomRewardedVideoListener != null){
                                //提供额外打开广告回调，以便客户执行某些操作
                                mkCustomRewardedVideoListener.onRewardedVideoAdOpened(getVendor());
                            }
                        }
                    }
                });

                bState = true;
            }

        }

        return bState;
    }



    /**
     * Built lazily once and reused for every AdColony request.
     */
    public AdColonyInterstitialListener getAdColonyInterstitialListener(){
        if(adColonyInterstitialListener == null){
            adColonyInterstitialListener = new AdColonyInterstitialListener(){
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // The ad is stored before notifyRewardLoaded sets bLoaded, so isPreloaded()
                    // can pass its null check.
                    adColonyRewardedVideoAd = ad;
                    notifyRewardLoaded();

                    AdsMsg.sendAdsEvent("ads_loaded",getAdAppID()+","+mCurrentAdID);
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    resetAdsLoadedStatus();
                    AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" rewarded video is not available with an error,adid = "+mCurrentAdID+"，will try to reload after "+mReloadInterval+"ms");
                    //回调广告
                    if(mAdsListener != null){
                        //提供广告回调
                        mAdsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
                    }

                    if(mkCustomRewardedVideoListener != null){
                        //提供额外加载失败回调，以便客户执行某些操作
                        mkCustomRewardedVideoListener.onRewardedVideoAdFailedToLoad(getVendor(),AdsErrorCode.UNSPECIFIED.toString());
                    }
                    // Same retry split as the DFP path: reload while active, re-check loop while
                    // paused.
                    if(isActive()) {
                        resetReloadTimer(mReloadInterval, AdsMsg.MSG_RELOAD_REWARDED);
                    }else{
                        resetReloadTimer(mReloadInterval,AdsMsg.MSG_CHECK_TIMER);
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" onRewardedVideoExpanded. adid = "+mCurrentAdID);

                    if(mAdsListener != null){
                        //提供广告回调
                        mAdsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
                    }

                    if(mkCustomRewardedVideoListener != null){
                        //提供额外打开广告回调，以便客户执行某些操作
                        mkCustomRewardedVideoListener.onRewardedVideoAdOpened(getVendor());
                    }

                    AdsMsg.sendAdsEvent("ads_showed",getAdAppID()+","+mCurrentAdID);

                    // Opening consumes the ad: the timeout stops and the flags reset so that a new
                    // request is possible.
                    cancelShowVideoTimeoutTimer();
                    resetAdsLoadedStatus();
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    // A close leads to the delayed collapse report and a fresh preload.
                    notifyRewawrdCollpose();
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    AdsLog.e(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" Rewarded video was expired...will request new one!");
                    // Clearing the flags lets adcolonyPreload pass its loaded and in-flight
                    // checks, though it still only requests while mLoadingCount is at most zero.
                    bLoaded = false;
                    bWaittingLoaded =false;
                    adcolonyPreload();
                }
                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    AdsMsg.sendAdsEvent("ads_clicked",getAdAppID()+","+mCurrentAdID);
                }
            };
        }

        return adColonyInterstitialListener;
    }

    /**
     * Registered globally through AdColony.setRewardListener during init; only successful rewards
     * reach the AdsListenerWithRewarded.
     */
    public AdColonyRewardListener getAdColonyRewardListener(){
        if(adColonyRewardListener == null){
            adColonyRewardListener = new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward reward) {
                    if ( reward.success() ) {
                        String name = reward.getRewardName();
                        int amount = reward.getRewardAmount();

                        // Logs the zone id carried by the reward rather than mCurrentAdID.
                        AdsLog.i(mContext,TAG,AdUnitEntry.getVendorKey(getVendor())+" onRewarded.adid = "+reward.getZoneID()+",Reward name : "+name+";Reward amount :"+amount);
                        isSkipped = false;
                        if(mAdsListener != null && mAdsListener instanceof AdsListenerWithRewarded) {
                            ((AdsListenerWithRewarded) mAdsListener).onRewarded(name,amount,isSkipped);
                        }
                    }
                }
            };
        }

        return adColonyRewardListener;
    }
    /**
     * Timers go first, then the handler, so later timer tasks find no handler and post nothing.
     * After this call, retries never fire.
     */
    public void destroy(){
        //cancel timers
        cancelReloadTimer();

        cancelShowVideoTimeoutTimer();
        //remove all callbacks
        if(mReloadHandler != null){
            // Removes any queued reload or check messages.
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        //destroy vendor ads
        if(dfpRewardedVideoAd != null ){
            // Runs before mContext is nulled, because destroy takes the context.
            dfpRewardedVideoAd.destroy(mContext);
            dfpRewardedVideoAd = null;
        }

        if(adColonyRewardedVideoAd != null){
            // The AdColony teardown only runs when an ad object is currently held.
            AdColony.removeRewardListener();
            adColonyRewardedVideoAd.destroy();
            AdColony.disable();
            adColonyRewardedVideoAd = null;
        }

        //destroy outter listener
        mAdsListener = null;
        adColonyRewardListener = null;
        adColonyInterstitialListener = null;
        dfpRewardedVideoAdListener = null;
        mContext =null;
        mkCustomRewardedVideoListener = null;

    }


}
