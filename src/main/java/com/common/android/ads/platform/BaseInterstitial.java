/*
 * Provides the shared state of full-screen ad types: the ad id, load and auto-show flags, a set of
 * optional listeners, and a one-shot reload timer. Subclasses implement loading, showing and
 * destroy, report actions through adsActionAnalystics, and schedule retries with resetReloadTimer.
 * When the delay expires, resetReloadTimer posts the given message code to mReloadHandler. The
 * showing flag is static, so every instance of every subclass shares it.
 */
package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.CrosspromoAdsListener;
import com.common.android.ads.listener.InterstitialAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RewardedAdsListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BaseInterstitial class is the abstract class for interstitial ads and rewarded
 * ads.
 */
public abstract class BaseInterstitial {
	/**
	 * String constants grouped by ad kind, with separate phone and tablet entries.
	 */
	public static final String PHONE_FULL_SCREEN_KEY  = "Phone Interstitial";
	public static final String TABLET_FULL_SCREEN_KEY = "Pad Interstitial";
	
	public static final String REWARD_ZONEID_PHONE  = "Phone_Rewarded_Zoneid";
	public static final String REWARD_ZONEID_TABLET = "Tablet_Rewarded_Zoneid";

	public static final String REWARD_APP_ID = "Rewarded AppID";
	public static final String REWARD_SIGNATURE = "Rewarded Signature";

	public static final String REWARD_PHONE = "Phone Rewarded";
	public static final String REWARD_TABLET = "Pad Rewarded";
		
	public static final String APP_ID_KEY = "Crosspromotion AppID";
	public static final String APP_SIGNATURE = "Crosspromotion Signature";
	
	// ad id
	protected String adId;

	// context
	protected Context context;

	protected boolean isAutoShow;
	protected boolean isLoaded;

	// current ad showing flag
	protected static boolean isAdsShowing = false;

	// debug
	protected boolean isDebug;

	// listener
	protected AdsAnalyticsListener adsAnalyticsListener;
	/**
	 * Each listener is optional and independent; the base class stores them but calls none of them
	 * itself, apart from adsAnalyticsListener in adsActionAnalystics.
	 */
	protected InterstitialAdsListener interstitialAdsListener;
	protected CrosspromoAdsListener crosspromoAdsListener;
	protected RewardedAdsListener rewardedAdsListener;
	protected NativeAdsListener nativeAdsListener;
	protected AdsListener adsListener;

	// loading state
	protected boolean bLoading = false;
	protected boolean bWaittingLoaded = false;

	// reload and timer task
	protected Handler mReloadHandler = null;
	protected int mRefreshInterval = 60000;
	protected int mReloadInterval = 10000;
	protected Timer mTimer = null;

	// loading counter
	protected int mLoadingCount = 0;

	/**
	 * Starts unloaded, without auto-show and with debug off; the ad id stays null until setAdId is
	 * called.
	 */
	protected BaseInterstitial(Context context) {
		this.context = context;
		isAutoShow = false;
		isLoaded = false;
		isDebug = false;
	}

	// 1. getter and setter method
	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public boolean isLoad() {
		return isLoaded;
	}

	/**
	 * Lets outside code override the loaded flag directly, so isLoad returns whatever was last
	 * stored here or by a subclass.
	 */
	public void setLoad(boolean isLoad) {
		this.isLoaded = isLoad;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public AdsAnalyticsListener getAdsAnalyticsListener() {
		return adsAnalyticsListener;
	}

	public void setAdsAnalyticsListener(
			AdsAnalyticsListener adsAnalyticsListener) {
		this.adsAnalyticsListener = adsAnalyticsListener;
	}

	public InterstitialAdsListener getInterstitialAdsListener() {
		return interstitialAdsListener;
	}

	public void setInterstitialAdsListener(
			InterstitialAdsListener interstitialAdsListener) {
		this.interstitialAdsListener = interstitialAdsListener;
	}

	public CrosspromoAdsListener getCrosspromoAdsListener() {
		return crosspromoAdsListener;
	}

	public void setCrosspromoAdsListener(
			CrosspromoAdsListener crosspromoAdsListener) {
		this.crosspromoAdsListener = crosspromoAdsListener;
	}

	public RewardedAdsListener getRewardedAdsListener() {
		return rewardedAdsListener;
	}

	public void setRewardedAdsListener(
			RewardedAdsListener rewardedAdsListener) {
		this.rewardedAdsListener = rewardedAdsListener;
	}
	
	public NativeAdsListener getNativeAdsListener() {
		return nativeAdsListener;
	}

	public void setNativeAdsListener(
			NativeAdsListener nativeAdsListener) {
		this.nativeAdsListener = nativeAdsListener;
	}
	
	public AdsListener getAdsListener() {
		return adsListener;
	}
	
	public void setAdsListener(
			AdsListener adsListener) {
		this.adsListener = adsListener;
	}

	//--------------------------------------------------------------------------
	// ads action analystics
	protected void adsActionAnalystics(String category, String action, String label) {
		// With no analytics listener the event is dropped. Otherwise a new map with the keys
		// Category, Action and Label is built on each call, so the listener may keep it.
		if ( adsAnalyticsListener != null ) {
			HashMap<String, Object> tracker = new HashMap<String, Object>();

			tracker.put("Category", category);
			tracker.put("Action", action);
			tracker.put("Label", label);

			adsAnalyticsListener.onAdsAnalytics(tracker);
		}
	}

	//--------------------------------------------------------------------------
	// 2. initial data
	public abstract void initInterstitial();

	//--------------------------------------------------------------------------
	// 3. abstract method
	
	public abstract void preload();

	/**
	 * isLoad reads the stored flag, while isPreloaded is left to each subclass to compute.
	 */
	public abstract boolean isPreloaded();
	
	public abstract boolean show();
	
	public abstract void onDestroy();

	//--------------------------------------------------------------------------
	public abstract boolean isAutoShow();

	public abstract void setAutoShow( boolean isAutoShow );
	
	//--------------------------------------------------------------------------
	// reload data and timer
	public void cancelReloadTimer() {
		// A cancelled Timer cannot take new tasks, so the field is cleared and the next reset
		// builds a fresh one.
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Cancels any pending reload first, so only the latest request fires. It fires delay
	 * milliseconds later and posts msg, for example AdsMsg.MSG_RELOAD_INTERSTITIAL, as an empty
	 * message.
	 */
	protected synchronized void resetReloadTimer(int delay, int msg) {
        cancelReloadTimer();

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            // Runs on the Timer's own thread, so it only hands the code to the handler; without a
            // handler the message is dropped.
            @Override
            public void run() {
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(msg);
                }
            }
        }, delay);
    }
}
