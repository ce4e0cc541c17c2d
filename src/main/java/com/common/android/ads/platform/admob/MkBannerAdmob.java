/*
 * Shows one AdMob smart banner inside a half-transparent black panel, places that panel in the
 * base class's adViewContainer, and refreshes the ad on a timer. preload posts a request to the UI
 * thread and raises loadingCounter. The listener's onAdLoaded or onAdFailedToLoad lowers the
 * counter, sets isLoad and re-arms the reload timer, and the main-looper handler calls preload
 * again when that timer fires. show attaches the view once an ad has loaded; otherwise it sets
 * bNeedShow so the load callback shows the banner later. The activity's pause and resume callbacks
 * stop the timer, and on resume either reload at once or wait out the rest of the refresh
 * interval.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MkBannerAdmob extends BaseBanner implements BaseBanner.BannerViewLifecycleCallback {

	private static String TAG = "MkBannerAdmob";
	/**
	 * Shared instance; destory clears it, so the next getInstance builds a new banner with the
	 * context it is given.
	 */
	private static MkBannerAdmob instance = null;
	private AdView admobView;
	private AdmobAdListener admobAdListener = new AdmobAdListener();
	/**
	 * Wall-clock time in ms of the latest request, or -1 before the first one; while it is -1,
	 * onBannerViewResume skips its timing logic.
	 */
	private long lastRequestTime = -1;
	/**
	 * True while the host activity is paused, so load callbacks leave the timer unarmed and no
	 * refresh fires in the background.
	 */
	private boolean bannerViewPaused = false;

	/**
	 * The reload handler must exist before any load result tries to arm the timer.
	 */
	protected MkBannerAdmob(Context context) {
		super(context);
		initReloadHandler();
		initBanner();
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static MkBannerAdmob getInstance(Context context) {
		if (instance == null) {
			instance = new MkBannerAdmob(context);
		}

		return instance;
	}

	/**
	 * Builds a fresh AdView with the same ad unit and size as initBanner, then empties the panel
	 * and detaches it from its parent, so a later show attaches everything again.
	 */
	private void createNewAdview() {
		admobView = new AdView(context);
		String admobStr;
		if (AdsTools.isTablet(context)) {
			admobStr = AdsTools.getMetaData(context, "Pad Banner");
		} else {
			admobStr = AdsTools.getMetaData(context, "Phone Banner");
		}
		setAdId(admobStr);
		admobView.setAdUnitId(admobStr);
		admobView.setAdSize(AdSize.SMART_BANNER);
		admobView.setAdListener(admobAdListener);
		if (adViewPanel != null) {
			adViewPanel.removeAllViews();
			if (null != adViewPanel.getParent()) {
				((ViewGroup) adViewPanel.getParent()).removeView(adViewPanel);
			}
		}
	}

	@Override
	protected void initBanner() {
		admobView = new AdView(context);

		String admobStr;
		// Tablets and phones read the ad unit id from different manifest meta-data keys.
		if (AdsTools.isTablet(context)) {
			admobStr = AdsTools.getMetaData(context, "Pad Banner");
		} else {
			admobStr = AdsTools.getMetaData(context, "Phone Banner");
		}
		setAdId(admobStr);
		admobView.setAdUnitId(admobStr);
		admobView.setAdSize(AdSize.SMART_BANNER);
		admobView.setAdListener(admobAdListener);

		// Default placement is bottom-centred and wraps the content; setLayout can replace it.
		adViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		// An existing panel is kept, so re-running initBanner does not replace the panel's view.
		if (adViewPanel == null) {
			adViewPanel = new RelativeLayout(context);
		}
		adViewPanel.setBackgroundColor(Color.BLACK);
		// Alpha 128 out of 255 gives the black backing about 50% opacity.
		adViewPanel.getBackground().setAlpha(128);
		adViewPanel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void preload() {
		//当上一次请求仍在加载时，跳过这次请求
		if (loadingCounter > 0) {
			return;
		}

		if (isDebug) {
			Log.i(TAG, "JavaLog banner admob preload()");
		}
		// Any pending timed reload is dropped, because this call is the reload.
		cancelReloadTimer();
		synchronized (this) {
			// Requests only go out when the context is an Activity; otherwise nothing is sent and
			// loadingCounter stays the same.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (admobView == null) {
							initBanner();
						}
						// With isLoad cleared, show() only records bNeedShow until onAdLoaded sets
						// isLoad again.
						isLoad = false;
						// Raised before loadAd; onAdLoaded or onAdFailedToLoad lowers it again,
						// and the catch below undoes it if loadAd throws.
						loadingCounter++;
						// onBannerViewResume uses this time to work out how much of
						// mRefreshInterval has already passed.
						lastRequestTime = System.currentTimeMillis();
						AdRequest adRequest = new AdRequest.Builder().build();
						try {
							Log.d(TAG, "Send an adx banner ads URL requesting<--->");
							admobView.loadAd(adRequest);
						} catch (Exception e) {
							loadingCounter--;
							if (adsListener != null) {
								adsListener.onAdsFailed(AdType.AdTypeBannerAds,
										AdsErrorCode.NETWORK_INVALID_STATE);
							}
						}
						adsActionAnalystics("ads", "request", "banner");
					}
				});
			}
		}
	}

	@Override
	public void show() {
		// The flags are set before the load check, so a banner that has not loaded yet is shown
		// later by onAdLoaded.
		isActive = true;
		bNeedShow = true;

		if (!isLoad()) {
			return;
		}

		if (isDebug) {
			Log.i(TAG, "JavaLog show Banner Ads.");
		}
		
		synchronized (this) {
			if (context == null) {
				return;
			}

			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A null parent means the view is not attached yet, so the panel takes the
						// view and goes into adViewContainer; later shows only make the panel
						// visible again.
						if (admobView != null && admobView.getParent() == null) {
							if (adViewPanel != null) {
								adViewPanel.setLayoutParams(adViewLayoutParams);
								adViewPanel.addView(admobView);
								adViewContainer.addView(adViewPanel);
							
								// Checked again on the UI thread, because isLoad may have changed
								// since the outer check.
								if (isLoad()) {
									adViewPanel.setVisibility(View.VISIBLE);
									if (adsListener != null)
										adsListener
												.onAdsExpanded(AdType.AdTypeBannerAds);

									adsActionAnalystics("ads", "impression",
											"banner");
								}
							}
						} else {
							if (admobView != null && adViewPanel != null
									&& isLoad()) {
								adViewPanel.setVisibility(View.VISIBLE);
								if (adsListener != null)
									adsListener
											.onAdsExpanded(AdType.AdTypeBannerAds);
							}
						}
					}
				});
	
				// Cleared as soon as the runnable is posted, so a later onAdLoaded shows the
				// banner only if isAutoShow is set.
				bNeedShow = false;
			}
		}
	}

	@Override
	public void destory() {
		// remove runs first, while context is still set, because it needs the Activity to post the
		// detach.
		remove();

		context = null;
		instance = null;

		if (admobView != null) {
			admobView.destroy();
		}

		cancelReloadTimer();
	}

	@Override
	public void remove() {
		isAutoShow = false;
		isActive = false;
		bNeedShow = false;

		// Set to zero so that the next preload is not skipped.
		loadingCounter = 0;
		if (isDebug) {
			Log.i(TAG, "JavaLog remove Banner Ads.");
		}
		
		synchronized (this) {
			// Detaches only a view that is attached, and reports the collapse only in that case;
			// the report goes out right after the detach is posted, before the UI thread runs it.
			if (admobView != null && admobView.getParent() != null && null != context) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (null != adViewPanel) {
							adViewPanel.removeView(admobView);
							if (null != adViewPanel.getParent()) {
								adViewContainer.removeView(adViewPanel);
							}
						}
					}
				});
				if (isDebug) {
					Log.i(TAG, "JavaLog onBannerCollapsed.");
				}
				if (adsListener != null)
					adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
				
			}
		}
	}

	@Override
	public void setVisible(boolean isActive) {
		if (isDebug) {
			Log.i(TAG, "JavaLog set Banner Ads visible. visibiliy = " + isActive);
		}
		this.isActive = isActive;
		// Hiding also turns auto-show off, so a later load does not bring the banner back; showing
		// leaves isAutoShow as it was.
		if (!isActive) {
			isAutoShow = isActive;
		}

		if (!isLoad()) {
			return;
		}
		
		synchronized (this) {
			// GONE, unlike INVISIBLE, also frees the banner's space in the layout.
			final int visibility = isActive ? View.VISIBLE : View.GONE;
			if (admobView != null && context != null) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (adViewPanel != null) {
							adViewPanel.setVisibility(visibility);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void setLayout(FrameLayout.LayoutParams params) {
		if (context instanceof Activity == false || params == null) {
			return;
		}

		adViewLayoutParams = params;
		// Width is forced to fill the parent whatever the caller passed; height and gravity are
		// kept.
		adViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adViewPanel != null) {
					adViewPanel.setLayoutParams(adViewLayoutParams);
				}
			}
		});
	}
	
	@Override
	public View getAdView() {
		return adViewPanel;
	}
	@Override
	public void onBannerViewDestory(Activity activity) {		
	}
	@Override
	public void onBannerViewPause(Activity activity) {
		// Reacts only to the activity the banner was created with; lifecycle events from other
		// activities are ignored.
		if (context != null && context == activity && admobView != null) {
			admobView.pause();
			bannerViewPaused = true;
			Log.d(TAG, "Admob banner view pause.<----> cancel running timer!");
			// 当暂停时，停止计时刷新
			cancelReloadTimer();
		}
	}
	@Override
	public void onBannerViewResume(Activity activity) {        
        if (context != null && context == activity && admobView != null) {
			Log.d(TAG, "Admob banner view resume.<---->");
			admobView.resume();
			bannerViewPaused = false;
			// 当正在加载下一次请求时，跳过这次的逻辑
			if (loadingCounter > 0) {
				// A request already in flight arms the timer itself in its callback.
				Log.d(TAG, "Admob banner is loading,skiped the resume logic...");
				return;
			}
			// 当下一次请求已经超过刷新时间时，立即重新刷新
			if (lastRequestTime > -1) {
				long intervalSinceLastRequest = System.currentTimeMillis() - lastRequestTime;
				if (intervalSinceLastRequest >= mRefreshInterval) {
					Log.d(TAG,
							"Admob banner view resumed after a long time (> "
									+ mRefreshInterval
									+ " ms),preload ad immediately!");
					preload();
				} else {
					// 否则，计算剩下的时间，继续完成下次刷新
					long intervalTillNextRequest = mRefreshInterval - intervalSinceLastRequest;
					Log.d(TAG,
							"Admob banner view resumed,ad will be loaded after "
									+ intervalTillNextRequest + " ms");
					resetReloadTimer((int) intervalTillNextRequest);
				}
			}
        }
	}

	private void initReloadHandler() {
		if (mReloadHandler == null) {
			// Bound to the main looper, so preload runs on the UI thread whichever thread armed
			// the timer.
			mReloadHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == AdsMsg.MSG_RELOAD_BANNER) {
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
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// A failure ends the request in flight, so preload is no longer skipped.
			loadingCounter--;
			if (isDebug) {
				Log.i(TAG, "JavaLog onBannerFailed errorCode = " + errorCode);
			}
			if (adsListener != null) {
				Log.d(TAG,
						"Banner ad failed to load.");
				adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
			}
			// Retries after mReloadInterval rather than the refresh interval, and only while the
			// activity is not paused.
			if (context != null && !bannerViewPaused) {
				resetReloadTimer(mReloadInterval);
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			if (isDebug) {
				Log.i(TAG, "JavaLog onBannerClicked.");
			}
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			loadingCounter--;
			// Marked as loaded before notifying and showing, because show() returns early while
			// isLoad is false.
			isLoad = true;
			if (isDebug) {
				Log.i(TAG, "JavaLog  onBannerLoaded and will be refreshed after "
						+ mRefreshInterval + " ms");
			}
			if (!bannerViewPaused) {
				resetReloadTimer(mRefreshInterval);
			}
			if (adsListener != null)
				adsListener.onAdsLoaded(AdType.AdTypeBannerAds);

			adsActionAnalystics("ads", "load", "banner");

			// Either a pending show request or auto-show attaches the newly loaded banner.
			if (bNeedShow) {
				show();
			} else if (isAutoShow) {
				show();
			}
		}
	}
}
