/*
 * Loads and shows AdColony rewarded videos through one process-wide instance whose context must be
 * an Activity, since it is cast for configuration, UI-thread posts and the lock mask. On the first
 * preload, AdColony is configured with zone ids read from manifest metadata (phone or tablet key),
 * and each request rotates round-robin through those zones. The AdColony listener stores the
 * filled ad, reports load, failure, expand and collapse to adsListener, and drives reloading: a
 * no-fill schedules a reload message whose handler re-enters preload, while close and expiry
 * preload again directly. show plays the ad behind a lock mask with a 3-second timeout that
 * onOpened cancels, and successful rewards go to listeners implementing AdsListenerWithRewarded.
 */
package com.common.android.ads.platform.adcolony;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.common.android.view.LockMask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AdColony广告平台封装 请详细查阅AdColony官网的集成文档
 */
public class MkRewardedAdcolony extends BaseInterstitial implements AdColonyRewardListener {

    private final String TAG = "MkRewardedAdcolony";

    /**
     * Created on the first getInstance call; the context passed then is kept for all later calls.
     */
    private static MkRewardedAdcolony instance;

    private String appid = null;
    private String zoneid = null;

    private AdColonyInterstitial ad;

    protected int request_times = 0;
    protected static final int MAX_REQUEST_TIMES = 3;

    /**
     * Created once by initListener during configuration and passed to every interstitial request.
     */
    protected AdColonyInterstitialListener listener;

    private AdColonyAdOptions ad_options;

    /**
     * Always false when a reward is reported from onReward.
     */
    protected boolean isSkipped;
    /**
     * Makes configuration and reward-listener registration happen only once per instance.
     */
    protected boolean bInited = false;

    // 用来存放广告Id的列表
    private List<String> mAdZoneIDs = new ArrayList<String>();
    /**
     * Grows by one per request; getCurrentZoneID takes it modulo the zone count, so it never
     * indexes out of range.
     */
    private int mCurAdZoneIdIndex = 0;

    /**
     * The reload handler is created here so no-fill reloads can be delivered even before the first
     * preload.
     */
    private MkRewardedAdcolony(Context appContext) {
        super(appContext);
        initReloadHandler();
    }

    public static MkRewardedAdcolony getInstance(Context context) {
        if (instance == null) {
            instance = new MkRewardedAdcolony(context);
        }
        return instance;
    }

    /**
     * Configures AdColony and registers this object as reward listener on the first call only;
     * later calls do nothing.
     */
    @Override
    public void initInterstitial() {
        if (!bInited) {
            adcolonyConfigure();
            AdColony.setRewardListener(this);
            bInited = true;
        }
    }

    private int getZoneIdCount() {
        return mAdZoneIDs.size();
    }

    /**
     * Chooses the metadata key by device type and splits its value on commas; returns null when
     * the key is missing. For example, " z1, z2 ,z1" trims to "z1, z2 ,z1" and splits to ["z1", "
     * z2 ", "z1"], entries left untrimmed.
     */
    private String[] getAllZoneIds() {
        String keyName = AdsTools.isTablet(context) ? "Tablet_Rewarded_Zoneid" : "Phone_Rewarded_Zoneid";
        String zoneids = AdsTools.getMetaData(context, keyName);
        return zoneids != null ? zoneids.trim().split(",") : null;
    }

    // init zoneids
    private void initIds() {
        String[] adids = getAllZoneIds();
        if (adids != null) {
            for (int i = 0; i < adids.length; i++) {
                String adid = adids[i].trim();
                AdsLog.d(context, TAG, "adunit [" + i + "] = "+ adid);
                if (!TextUtils.isEmpty(adid) && mAdZoneIDs != null) {
                    if (!mAdZoneIDs.contains(adid)) {
                        mAdZoneIDs.add(adid);
                    }
                }
            }
        }
    }

    /**
     * Returns early when an ad is loaded or mLoadingCount is above zero; the load callbacks and
     * the reload handler lower that count again.
     */
    @Override
    public void preload() {
        AdsLog.i(context, TAG, "JavaLog Rewarded ads preload()");
        if (!isLoad()) {
            if (mLoadingCount <= 0) {
                initInterstitial();
            } else {
                return;
            }
            synchronized (this) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Second guard on the UI thread, because several posted runnables may
                            // queue before the first request starts.
                            if (bWaittingLoaded) {
                                Log.e(TAG, "preload is already started,waitting the task done");
                                return;
                            }
                            // A new request is made only when there is no ad or the stored one has
                            // expired.
                            if (ad == null || ad.isExpired()) {
                                bWaittingLoaded = true;
                                mLoadingCount++;
                                // Takes the current zone and then advances: with zones [z1, z2],
                                // index 0 picks z1 and becomes 1, the next request picks z2, and
                                // index 2 wraps to z1.
                                zoneid = getCurrentZoneID();
                                mCurAdZoneIdIndex++;
                                AdsLog.d(context, TAG, "requestInterstitial zoneid =" + zoneid);
                                AdColony.requestInterstitial(zoneid, listener);
                                adsActionAnalystics("ads", "request", "rewarded");
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean isPreloaded() {
        // All three must hold: the fill callback ran, an ad object exists, and AdColony has not
        // expired it.
        return isLoaded && ad != null && !ad.isExpired();
    }

    private Timer mShowVideoTimeoutTimer;
    /**
     * Called both when the video opens and from the timeout task itself; it also closes the lock
     * mask on the UI thread.
     */
    private void cancelShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer != null) {
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }
        if (context != null && context instanceof Activity) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });

        }
    }
    /**
     * Creates the timer only if none is pending. If onOpened has not run within 3000 ms, the task
     * drops the ad, clears the loaded flag, starts a new preload and reports VIDEO_PLAYBACK_ERROR;
     * the mask is shown meanwhile.
     */
    private void createShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer == null) {
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cancelShowVideoTimeoutTimer();
                    ad = null;
                    isLoaded = false;
                    preload();
                    if (adsListener != null)
                        adsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.VIDEO_PLAYBACK_ERROR);
                }
            }, 3000); // treat the video as failed if it has not opened within 3s
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LockMask.getInstance().showMask((Activity) context, LockMask.DEFAULT_UI_1, 0x99);
            }
        });
    }

    @Override
    public boolean show() {
        AdsLog.i(context, TAG, "Javalog show Rewarded ads");
        // A second call while a video is on screen reports success without showing again.
        if (isAdsShowing) return true;
        if (AdsTools.isNetworkAvailable(context)) {
            // Without a usable ad this starts a load and returns false; with no network it returns
            // false without loading.
            if (isPreloaded() && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ad != null) {
                            ad.show();
                            createShowVideoTimeoutTimer();
                        }
                    }
                });
                // True means playback was posted to the UI thread, not that the video has opened.
                return true;
            } else {
                preload();
            }
        }
        return false;
    }

    @Override
    public void setAutoShow(boolean autoShow) {
        this.isAutoShow = autoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    // ---------------------AdColony相关的回调---------------------------------------
    // 初始化AdColony
    private void adcolonyConfigure() {
        initListener();
        appid = AdsTools.getMetaData(context, "Rewarded AppID");
        initIds();
        zoneid = getCurrentZoneID();
        String ids = "Appid:" + appid + ";Zoneids:" + Arrays.toString(getAllZoneIds());
        AdsLog.d(context, TAG, "adcolony appid&zoneids:" + ids);
        setAdId(ids);
        AdColonyAppOptions app_options = new AdColonyAppOptions();
        AdColony.configure((Activity) context, app_options, appid, getAllZoneIds());
    }

    /**
     * Returns null when no zones are configured; for example, 3 zones and index 7 give 7 % 3 = 1,
     * the second zone.
     */
    private String getCurrentZoneID() {
        int index = getZoneIdCount() == 0 ? 0 : mCurAdZoneIdIndex % getZoneIdCount();
        return getZoneIdCount() == 0 ? null : mAdZoneIDs.get(index);
    }

    /**
     * Runs 300 ms later on the main looper, then clears the showing flag, reports collapse and
     * preloads the next video.
     */
    private void notifyRewawrdCollpose() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsLog.i(context, TAG, "JavaLog: rewarded video collposed");
                isAdsShowing = false;
                if (adsListener != null)
                    adsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
                adsActionAnalystics("ads", "collapse", "rewarded");
                isLoaded = false;
                preload();
            }
        },300);
    }

    /**
     * Ends the request started in preload: clears the waiting flag, cancels any pending reload and
     * lowers mLoadingCount.
     */
    private void notifyRewardLoaded() {
        AdsLog.i(context, TAG, "JavaLog onRewardedVideoLoadSuccess.");
        if (adsListener != null)
            adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
        adsActionAnalystics("ads", "load", "rewarded");
        isLoaded = true;
        bWaittingLoaded = false;
        cancelReloadTimer();
        mLoadingCount--;
    }

    // 完成广告展示流程后reward回调
    @Override
    public void onReward(AdColonyReward adColonyReward) {
        // Query reward object for info here
        if (adColonyReward.success()) {
            String name = adColonyReward.getRewardName();
            int amount = adColonyReward.getRewardAmount();
            AdsLog.i(context, TAG, "JavaLog onRewarded." + "Reward name : " + name
                    + ";Reward amount :" + amount);
            isSkipped = false;
            if (adsListener != null
                    && adsListener instanceof AdsListenerWithRewarded) {
                ((AdsListenerWithRewarded) adsListener).onRewarded(name,
                        amount, isSkipped);
            }
            adsActionAnalystics("ads", "reward", "rewarded");
        }
    }

    /**
     * The reload message lowers mLoadingCount before calling preload; the no-fill path leaves the
     * count raised, and without this decrement preload would keep returning early.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == AdsMsg.MSG_RELOAD_REWARDED) {
                        mLoadingCount--;
                        preload();
                    }
                }
            };
        }
    }

    // 加载广告的各种回调
    private void initListener() {
        if (listener == null) {
            listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                    ad = adColonyInterstitial;
                    notifyRewardLoaded();
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    isLoaded = false;
                    bWaittingLoaded = false;
                    AdsLog.i(context, TAG,
                            "JavaLog: rewarded video is not available with an error\uff0cwill try to reload after 10s.");
                    if (adsListener != null) {
                        adsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
                    }
                    resetReloadTimer(mReloadInterval, AdsMsg.MSG_RELOAD_REWARDED);
                }

                @Override
                public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                    AdsLog.i(context, TAG,
                            "JavaLog onRewardedVideoExpanded.");
                    if (adsListener != null) {
                        adsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
                    }
                    adsActionAnalystics("ads", "impression", "rewarded");
                    isAdsShowing = true;

                    cancelShowVideoTimeoutTimer();
                }

                @Override
                public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                    notifyRewawrdCollpose();
                }

                @Override
                public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
                    AdsLog.e(context, TAG,
                            "Rewarded video was expired...will request new one!");
                    isLoaded = false;
                    bWaittingLoaded = false;
                    preload();
                }
            };
        }
    }
    
	/**
	 * No cleanup is done here.
	 */
	@Override
    public void onDestroy() {

    }

}
