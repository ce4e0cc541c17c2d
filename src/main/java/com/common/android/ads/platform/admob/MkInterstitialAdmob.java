/*
 * Manages one AdMob interstitial as a shared instance. preload creates the ad on first use and
 * loads it on the UI thread; the listener then records isLoaded, reports to adsListener and
 * schedules retries. show displays a loaded ad, or starts a preload and returns false. Closing the
 * ad clears isLoaded, reports the collapse 300 ms later and requests the next ad straight away,
 * while a failed load is retried after mReloadInterval through the main-looper handler.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.google.ads.mediation.chartboost.ChartboostAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MkInterstitialAdmob extends BaseInterstitial {

	private static String TAG = "MkInterstitialAdmob";
	private static MkInterstitialAdmob instance = null;
	private AdmobAdListener admobAdListener = new AdmobAdListener();
	private InterstitialAd admobInterstitial;

	private MkInterstitialAdmob(Context context) {
		super(context);
		initReloadHandler();
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance.
	 */
	public static MkInterstitialAdmob getInstance(Context context) {
		if (instance == null) {
			instance = new MkInterstitialAdmob(context);
		}
		return instance;
	}

	@Override
	public void initInterstitial() {
		admobInterstitial = new InterstitialAd(context);
		admobInterstitial.setAdListener(admobAdListener);

		String admobStr = "";
		if (AdsTools.isTablet(context)) {
			admobStr = AdsTools.getMetaData(context, "Pad Interstitial");
		} else {
			admobStr = AdsTools.getMetaData(context, "Phone Interstitial");
		}
		setAdId(admobStr);
		// With an empty meta-data value, setAdId still records it, but no ad unit id is set on the
		// ad.
		if (!TextUtils.isEmpty(admobStr)) {
			admobInterstitial.setAdUnitId(admobStr);
		}
	}

	@Override
	public void preload() {
		if (isDebug) {
			Log.i(TAG, "JavaLog preload Interstitial ads.");
		}
		// Cleared before the context check, so isPreloaded reports false even when no request is
		// sent.
		isLoaded = false;
		if (context == null) {
			return;
		}

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The ad is created here, on the UI thread, the first time one is requested.
				if (admobInterstitial == null) {
					initInterstitial();
				}
				// Create an ad request
				Bundle extras = new ChartboostAdapter.ChartboostExtrasBundleBuilder()
						.build();

				// The extras bundle is attached for the Chartboost mediation adapter class.
				AdRequest adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(ChartboostAdapter.class, extras)
						.build();

				try {
					admobInterstitial.loadAd(adRequest);
				} catch (Exception e) {
					if (adsListener != null) {
						adsListener.onAdsFailed(AdType.AdTypeInterstitialAds,
								AdsErrorCode.NETWORK_NO_FILL);
					}
				}
			}
		});

		// Counted as a request as soon as the load is posted, before it runs.
		adsActionAnalystics("ads", "request", "interstitial");
	}

	@Override
	public boolean isPreloaded() {
		return isLoad();
	}

	@Override
	public boolean show() {
		if (isDebug) {
			Log.i(TAG, "JavaLog show Interstitial ads.");
		}
		// While an ad is on screen, another show reports success and does nothing.
		if (isAdsShowing) {
			return true;
		}

		// Returns true once the show is posted; the UI-thread check of the ad's own isLoaded can
		// still skip it.
		if (admobInterstitial != null && context != null && isPreloaded()) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (admobInterstitial.isLoaded()){
						admobInterstitial.show();
					}
				}
			});

			return true;
		}

		// No ad is ready, so a load starts and a later call can succeed.
		preload();
		return false;
	}

	@Override
	public void setAutoShow(boolean isAuto) {
		isAutoShow = isAuto;
	}

	@Override
	public boolean isAutoShow() {
		return isAutoShow;
	}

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

	private class AdmobAdListener extends AdListener {

		public AdmobAdListener() {
			super();
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			
			// A shown interstitial cannot be shown again, so it counts as not loaded until the
			// next load completes.
			isLoaded = false;
			
			if (isDebug) {
				Log.i(TAG, "JavaLog onInterstitialDismissed.");
			}

			// isAdsShowing stays true, and the collapse report waits, for 300 ms after the close;
			// this Handler uses the calling thread's looper.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isAdsShowing = false;
					if (adsListener != null)
						adsListener
								.onAdsCollapsed(AdType.AdTypeInterstitialAds);
				}
			}, 300);

			adsActionAnalystics("ads", "collapse", "interstitial");
			// The next ad is requested right away.
			preload();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			
			if (isDebug) {
				Log.i(TAG, "JavaLog onInterstitialFailed errorCode = " + errorCode + ",will try again 10 later");
			}
			
			if (adsListener != null) {
				adsListener.onAdsFailed(AdType.AdTypeInterstitialAds,
						AdsErrorCode.NETWORK_NO_FILL);
			}
			
			// The retry goes through the reload handler, which calls preload once mReloadInterval
			// has passed.
			resetReloadTimer(mReloadInterval, AdsMsg.MSG_RELOAD_INTERSTITIAL);
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			if (isDebug) {
				Log.i(TAG, "JavaLog onInterstitialShown.");
			}

			// Set here rather than in show, so it tracks the ad actually being on screen.
			isAdsShowing = true;
			if (adsListener != null)
				adsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);

			adsActionAnalystics("ads", "impression", "interstitial");
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if (isDebug) {
				Log.i(TAG, "JavaLog onInterstitialLoaded.");
			}
			isLoaded = true;
			if (adsListener != null) {
				adsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
			}
			adsActionAnalystics("ads", "load", "interstitial");
			// A successful load cancels any retry still pending from an earlier failure.
			cancelReloadTimer();
		}
	}

	@Override
	public void onDestroy() {
		
	}
}
