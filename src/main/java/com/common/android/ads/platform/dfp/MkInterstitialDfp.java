/*
 * Loads and shows one full-screen publisher interstitial, taking its ad unit IDs from a
 * comma-separated metadata value chosen by device type. preload builds a fresh interstitial on the
 * UI thread, selects the next ID in round-robin order and requests an ad. The listener updates the
 * shared isLoaded, bLoading and isAdsShowing flags and forwards each event to adsListener. A
 * failed load arms a reload timer, and its main-looper handler calls preload again; closing an ad
 * calls preload after 300 ms. show displays only an ad that is already preloaded; otherwise it
 * starts a preload and returns false.
 */
package com.common.android.ads.platform.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Obtained through getInstance, which creates the instance on the first call and returns that same
 * object afterwards.
 */
public class MkInterstitialDfp extends BaseInterstitial {
    private static String TAG = MkInterstitialDfp.class.getSimpleName();

    private static MkInterstitialDfp instance;

    private PublisherInterstitialAd interstitialAd;

    private MyAdListener myAdListener = new MyAdListener();

    /**
     * Distinct, trimmed, non-empty ad unit IDs in metadata order, filled once by initIds from the
     * constructor.
     */
    private List<String> mAdUnitIDs = new ArrayList<>();

    /**
     * Raised by one on every preload and reduced modulo the list size in changeAdUnitId, so the
     * IDs are tried in turn: with 3 IDs, successive preloads use indexes 0, 1, 2, 0.
     */
    private int mCurAdUnitIdIndex = 0;

    private int getAdsCount() {
        return mAdUnitIDs.size();
    }

    /**
     * Returns without changing anything when there are no IDs or the interstitial has not been
     * built yet. Otherwise it writes the chosen ID to both the ad object and the base class.
     */
    private void changeAdUnitId(int index) {
        if (mAdUnitIDs == null
                || mAdUnitIDs.isEmpty()
                || interstitialAd == null) {
            return;
        }

        // Example: with 2 IDs and index 5, 5 % 2 = 1, which selects the second ID.
        index = index % getAdsCount();
        adId = mAdUnitIDs.get(index);
        Log.d(TAG, "Ad Unit id = " + adId);
        interstitialAd.setAdUnitId(adId);
        setAdId(adId);
    }

    /**
     * Splits on commas, trims each entry, and skips empty and repeated entries, so " a, b,,a"
     * yields [a, b]. If the metadata value is null, the list stays empty and changeAdUnitId never
     * sets an ID.
     */
    private void initIds() {
        String keyIds = AdsTools.isTablet(context) ? "Pad Interstitial"
                : "Phone Interstitial";
        String ids = AdsTools.getMetaData(context, keyIds);

        if (ids != null) {
            String[] units = ids.split(",");

            if (units != null) {
                for (int i = 0; i < units.length; i++) {
                    String rawId = units[i];
                    String adid = rawId.trim();
                    Log.d(TAG, "adunit [" + i + "] = " + adid);

                    if (!TextUtils.isEmpty(adid)
                            && mAdUnitIDs != null
                            && !mAdUnitIDs.contains(adid)) {
                        mAdUnitIDs.add(adid);
                    }
                }
            }
        }
    }

    public static MkInterstitialDfp getInstance(Context context) {
        if (instance == null) {
            instance = new MkInterstitialDfp(context);
        }

        return instance;
    }

    /**
     * Reads the IDs and creates the reload handler; the interstitial object itself is built only
     * when preload runs.
     */
    private MkInterstitialDfp(Context context) {
        super(context);
        initIds();
        initReloadHandler();
    }

    @Override
    public void initInterstitial() {
        // A new ad object is made for every request, and the shared listener is attached to each
        // one.
        interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdListener(myAdListener);
    }

    @Override
    public void preload() {
        if (isDebug) {
            Log.i(TAG, "JavaLog preload Interstitial ads.");
        }

        // This is cleared before the bLoading check, so calling preload while a request is pending
        // still marks the ad as not loaded.
        isLoaded = false;

        // bLoading stops a second request while one is pending; onAdLoaded, onAdFailedToLoad or a
        // throwing loadAd clears it. The context must be an Activity for this cast.
        if (context != null && !bLoading) {
            bLoading = true;
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The ad must be built first, because changeAdUnitId returns early while
                    // interstitialAd is null.
                    initInterstitial();
                    changeAdUnitId(mCurAdUnitIdIndex);
                    mCurAdUnitIdIndex++;
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

                    try {
                        interstitialAd.loadAd(adRequest);
                    } catch (Exception e) {
                        // Clearing the flag lets a later preload try again; a thrown load is
                        // reported to adsListener as no fill.
                        bLoading = false;
                        if (adsListener != null) {
                            adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            });

            // The request is recorded when it is posted, not when it completes.
            adsActionAnalystics("ads", "request", "interstitial");
        }
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }

    /**
     * Returns true when an ad is already showing or a show has been posted. The posted runnable
     * checks isLoaded again, because the state can change before it runs.
     */
    @Override
    public boolean show() {
        if (isDebug) {
            Log.i(TAG, "JavaLog show Interstitial ads.");
        }

        if (isAdsShowing) {
            return true;
        }

        if (interstitialAd != null && context != null && isPreloaded()) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });

            return true;
        }

        // if isn't preloaded, start preload.
        preload();

        return false;
    }

    @Override
    public void setAutoShow(boolean isAutoShow) {
        this.isAutoShow = isAutoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    /**
     * The handler is bound to the main looper, so preload runs on the main thread. Only
     * MSG_RELOAD_INTERSTITIAL triggers a preload.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == AdsMsg.MSG_RELOAD_INTERSTITIAL) {
                        preload();
                    }
                }
            };
        }
    }

    /**
     * One instance is shared by every interstitial that initInterstitial creates.
     */
    private class MyAdListener extends AdListener {
        public MyAdListener() {
            super();
        }

        public void onAdClosed() {
            super.onAdClosed();
            isLoaded = false;

            if (isDebug) {
                Log.i(TAG, "JavaLog onInterstitialDismissed.");
            }

            // new Handler() uses the calling thread's looper. For 300 ms after closing,
            // isAdsShowing stays true, and only then are the collapse event and the next preload
            // sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAdsShowing = false;

                    if (adsListener != null) {
                        adsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                    }

                    preload();
                }
            }, 300);

            adsActionAnalystics("ads", "collapse", "interstitial");
        }

        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Clearing bLoading lets the timed retry start a new request, and that request uses
            // the next ad unit ID in turn.
            bLoading = false;
            if (isDebug) {
                Log.i(TAG, "JavaLog onInterstitialFailed errorCode = " + errorCode);
            }

            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
            }

            resetReloadTimer(mReloadInterval, AdsMsg.MSG_RELOAD_INTERSTITIAL);
        }

        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            if (adsListener != null) {
                // Leaving the app is reported to adsListener as a click.
                adsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
            }
        }

        public void onAdOpened() {
            super.onAdOpened();

            if (isDebug) {
                Log.i(TAG, "JavaLog onInterstitialShown.");
            }

            // This makes show return true without posting again until 300 ms after the ad closes.
            isAdsShowing = true;

            if (adsListener != null) {
                adsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
            }

            adsActionAnalystics("ads", "impression", "interstitial");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (isDebug) {
                Log.i(TAG, "JavaLog onInterstitialLoaded.");
            }

            isLoaded = true;
            bLoading = false;

            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
            }

            adsActionAnalystics("ads", "load", "interstitial");
            // Stops any retry still pending from an earlier failure.
            cancelReloadTimer();
        }
    }

    @Override
    public void onDestroy() {

    }

}
