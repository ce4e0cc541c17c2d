/*
 * Manages one AdMob rewarded video for the app: it reads one or more ad unit ids from manifest
 * metadata and loads ads on the UI thread, rotating through those ids on each request. It shows a
 * loaded ad on demand and forwards load, open, close, reward and failure events to the shared ads
 * listener. The flags isLoaded, isAdsShowing and mIsRewardedVideoLoading are shared between the
 * public calls and the SDK callbacks. A close or a failed load clears them so the next preload can
 * run; failures retry through the reload handler, and each close preloads again shortly
 * afterwards.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class MkRewardedAdmob extends BaseInterstitial implements RewardedVideoAdListener, Application.ActivityLifecycleCallbacks {
    private static String TAG = MkRewardedAdmob.class.getSimpleName();
    protected static final int MAX_REQUEST_TIMES = 4;
    /**
     * Lazily created singleton; the first context passed to getInstance is the one kept, and later
     * calls ignore their argument.
     */
    private static MkRewardedAdmob instance = null;
    private RewardedVideoAd mRewardedVideoAd;
    protected int request_times = 0;
    /**
     * True from the moment a load request is sent until the SDK reports loaded, closed or failed;
     * preload sends nothing while it is set.
     */
    private boolean mIsRewardedVideoLoading;
    private final Object mLock = new Object();
    private List<String> mAdUnitIDs = new ArrayList<String>();
    /**
     * Counts preload calls and picks the ad unit for each one; it is taken modulo the configured
     * ad count, so it may grow without bound.
     */
    private int mCurAdUnitIdIndex = 0;
    protected boolean isSkipped;

    public static MkRewardedAdmob getInstance(Context context) {
        if (instance == null) {
            instance = new MkRewardedAdmob(context);
        }

        return instance;
    }

    protected MkRewardedAdmob(Context context) {
        super(context);
        // Lifecycle callbacks are only registered when the context is an Activity, so otherwise
        // onActivityResumed never resumes the SDK instance.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
        }
        initIds();
        initReloadHandler();
    }

    @Override
    public void initInterstitial() {
        // The SDK rewarded instance is created once and reused; the listener and the first ad unit
        // id are applied again on every call.
        if (mRewardedVideoAd == null) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        }

        mRewardedVideoAd.setRewardedVideoAdListener(this);
        changeAdUnitId(0);
    }

    /**
     * Reads the number of rewarded ad units from the RewardedAdsCount metadata, defaulting to 2
     * when absent; a non-numeric value makes parseInt throw NumberFormatException.
     */
    private int getAdsCount() {
        String mCountStr = AdsTools.getMetaData(context, "RewardedAdsCount");
        if (mCountStr == null) {
            return 2;
        } else {
            return Integer.parseInt(mCountStr);
        }
    }

    private void changeAdUnitId(int idx) {
        if (mAdUnitIDs == null || mAdUnitIDs.isEmpty()) {
            return;
        }
        // Cycle through the configured ad unit ids
        int cur = idx % getAdsCount();
        adId = mAdUnitIDs.get(cur);
        Log.d(TAG, "Ad Unit id = " + adId);
        setAdId(adId);
    }

    /**
     * Fills mAdUnitIDs from metadata keys chosen by device type: with a count of 3 on a phone the
     * keys are "Phone Rewarded", "Phone Rewarded1" and "Phone Rewarded2", in that order, so list
     * position matches the index used by changeAdUnitId.
     */
    private void initIds() {
        int count = getAdsCount();
        boolean isTablet = AdsTools.isTablet(context);
        String keyBase = null;
        if (isTablet) {
            keyBase = "Pad Rewarded";
        } else {
            keyBase = "Phone Rewarded";
        }

        for (int i = 0; i < count; i++) {
            String key = keyBase;
            if (i > 0) {
                key = key + i;
            }
            mAdUnitIDs.add(AdsTools.getMetaData(context, key));
        }
    }

    @Override
    public void preload() {
        synchronized (mLock) {
            if (isDebug) {
                Log.i(TAG, "JavaLog preload Rewarded ads.");
            }
            // Requires context to be an Activity; the SDK calls are posted to its UI thread, and
            // nothing is posted while a load is already in flight.
            if (!mIsRewardedVideoLoading && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (mRewardedVideoAd == null) {
                            initInterstitial();
                        }
                        // Index 0 keeps the id set by initInterstitial, and each later call
                        // switches first, so with 2 ids successive preloads use ids 0, 1, 0, 1.
                        if (mCurAdUnitIdIndex > 0) {
                            changeAdUnitId(mCurAdUnitIdIndex);
                        }
                        mCurAdUnitIdIndex++;
                        // An ad that is already loaded is kept and no new request is sent, though
                        // the index has still advanced.
                        if (!mRewardedVideoAd.isLoaded()) {
                            mIsRewardedVideoLoading = true;
                            AdRequest request = new AdRequest.Builder().build();
                            mRewardedVideoAd.loadAd(adId, request);
                            adsActionAnalystics("ads", "request", "rewarded");
                        }
                        // Mirrors the SDK state at this moment; after a new request,
                        // onRewardedVideoAdLoaded sets it true when the ad arrives.
                        isLoaded = mRewardedVideoAd.isLoaded();
                    }
                });
            }
        }
    }

    @Override
    public boolean isPreloaded() {
        return isLoaded;
    }

    @Override
    public boolean show() {
        if (isDebug) {
            Log.i(TAG, "Javalog show Rewarded ads");
        }
        // While an ad is on screen, including the 300 ms after it closes, show reports success
        // without doing anything.
        if (isAdsShowing) {
            return true;
        } else {
            if (isLoaded && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again on the UI thread because the SDK state may have changed
                        // since isLoaded was read.
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        }
                    }
                });
                return true;
            }
            // Nothing loaded yet: request an ad.
            preload();
            return false;
        }
    }

    @Override
    public void setAutoShow(boolean isAutoShow) {
        this.isAutoShow = isAutoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoLoadSuccess.");
        }
        if (adsListener != null) {
            adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
        }
        adsActionAnalystics("ads", "load", "rewarded");
        isLoaded = true;
        // Clearing the loading flag here lets the next preload call go through.
        mIsRewardedVideoLoading = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoExpanded.");
        }
        if (adsListener != null) {
            adsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
        }
        adsActionAnalystics("ads", "impression", "rewarded");
        isLoaded = true;
        isAdsShowing = true;
    }

    @Override
    public void onRewardedVideoStarted() {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoClosed.");
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoClosed.");
        }
        // Notify the listener and reload shortly after the ad closes
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                // isAdsShowing stays true for these 300 ms, so show returns true meanwhile; the
                // collapse notice and the reload run on the main thread.
                isAdsShowing = false;
                if (adsListener != null) {
                    adsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
                }
                preload();
            }
        }, 300);
        adsActionAnalystics("ads", "collapse", "rewarded");
        // These are cleared at once rather than after the delay, so the delayed preload is not
        // blocked by the loading flag.
        isLoaded = false;
        mIsRewardedVideoLoading = false;
    }

    @Override
    public void onRewarded(RewardItem item) {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewarded.");
            Log.i(TAG, "JavaLog Reward name : " + item.getType());
            Log.i(TAG, "JavaLog Reward amount : " + item.getAmount());
        }
        // isSkipped is always false here, and only a listener that implements
        // AdsListenerWithRewarded receives the reward type and amount.
        isSkipped = false;
        if (adsListener != null) {
            if (adsListener instanceof AdsListenerWithRewarded) {
                ((AdsListenerWithRewarded) adsListener).onRewarded(item.getType(), item.getAmount(), isSkipped);
            }
        }

        adsActionAnalystics("ads", "reward", "rewarded");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoAdLeftApplication.");
        }

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoAdFailedToLoad.");
        }
        // Clearing both flags lets a later preload send a new request; the SDK error code is not
        // passed on, and the listener always gets UNSPECIFIED.
        isLoaded = false;
        mIsRewardedVideoLoading = false;
        if (isDebug) {
            Log.i(TAG, "JavaLog: rewarded video is not available with an error");
        }
        if (adsListener != null) {
            adsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
        }
        // The retry is queued under MSG_RELOAD_REWARDED, the code that the handler built in
        // initReloadHandler turns into a preload call.
        resetReloadTimer(mReloadInterval, AdsMsg.MSG_RELOAD_REWARDED);
    }

    /**
     * Builds the main-looper handler once; it reacts only to MSG_RELOAD_REWARDED, by calling
     * preload, and ignores other message codes.
     */
    private void initReloadHandler() {

        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == AdsMsg.MSG_RELOAD_REWARDED) {
                        preload();
                    }
                }
            };
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the activity held as context resumes the SDK instance; other activities in the app
        // are ignored.
        if ((mRewardedVideoAd != null) && (activity == context)) {
            mRewardedVideoAd.resume(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
