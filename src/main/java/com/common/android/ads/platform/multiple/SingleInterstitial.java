/*
 * Wraps one interstitial ad unit served by either Google DFP or Facebook Audience Network, chosen
 * by the vendor code, and drives its load, show, retry and teardown. preload() posts a request to
 * the UI thread, and the vendor listener records the outcome in bLoaded, bShowing, mLoadingCount
 * and mValidCounter. A failed load arms a Timer whose task posts a message to a main-looper
 * Handler, which calls preload() again. show() raises a lock mask and a 6-second timeout before
 * the vendor show call, and the opened or closed callbacks cancel both. Requests and shows need an
 * Activity context; destory() drops the context, handler, timers and listeners, after which
 * preload() does nothing.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.common.android.view.LockMask;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AppEventListener so that app events from the DFP ad, registered in
 * dfpInterstitialPreload, arrive at onAppEvent.
 */
public class SingleInterstitial implements AppEventListener {

	private static final String TAG = "SingleInterstitial";
	private InterstitialAd fanInterstitialAd;
	private PublisherInterstitialAd dfpInterstitialAd;
	private com.google.android.gms.ads.AdListener dfpAdsListener;
	private com.facebook.ads.InterstitialAdListener fanAdListener;
	private MkCustomInterstitialListener mkCustomInterstitialListener;
	private AdsListener mAdsListener;
	private Context mContext;
	/**
	 * Set to true by either vendor's load callback. Cleared on close or dismiss, on a show timeout
	 * and when an expired FAN ad is refused; isLoaded() reports it.
	 */
	private boolean bLoaded = false;
	protected Handler mReloadHandler = null;
	/**
	 * Delay in milliseconds before retrying a failed load or rechecking a paused instance: 10 *
	 * 1000 = 10 s, which the log prints as "10s".
	 */
	protected int mReloadInterval = 10 * 1000;
	protected Timer mTimer = null;
	/**
	 * Requests in flight. Incremented before each loadAd and decremented on load success, when
	 * loadAd throws, or when the reload message fires; while it is above zero,
	 * newRequestWillCanceled refuses further requests.
	 */
	protected int mLoadingCount = 0;
	private String mAdID = null;
	private int mAdVendor = -1;
	private boolean bShowing = false;
	/**
	 * Priority slot. Logs print index + 1, so index 0 appears as "Ad_1".
	 */
	private int index = -1;
	/**
	 * Timestamp in whole seconds of the last FAN load, or -1 when no FAN ad is held; isAdExpired
	 * measures against it.
	 */
	private long mValidCounter = -1;
	/**
	 * Milliseconds show() waits for an opened or closed callback before treating the show as
	 * failed: 6 * 1000 = 6 s.
	 */
	private int mAdsShowTimeout = 6 * 1000;
	private boolean bActive = true;
	/**
	 * Armed by createShowVideoTimeoutTimer and cleared by cancelShowVideoTimeoutTimer; at most one
	 * exists at a time.
	 */
	private Timer mShowVideoTimeoutTimer;

	/**
	 * Only sets the flag and cancels no timer. The next preload() sees the flag and switches to
	 * MSG_CHECK_TIMER polling instead of requesting.
	 */
	public void pause() {
		bActive = false;
	}

	public void resume() {
		bActive = true;
	}

	public boolean isActive() {
		return bActive;
	}

	public void setMkCustomInterstitialListener(
			MkCustomInterstitialListener mkCustomInterstitialListener) {
		this.mkCustomInterstitialListener = mkCustomInterstitialListener;
	}

	public void setAdsListener(AdsListener adsListener) {
		mAdsListener = adsListener;
	}

	public SingleInterstitial(Context context) {
		mContext = context;
		initReloadHandler();
	}

	public void setAdVendor(int vendor) {
		mAdVendor = vendor;
	}

	public void setAdUnitID(String ID) {
		mAdID = ID;
	}

	public String getAdUnitId() {
		return mAdID;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getVendor() {
		return mAdVendor;
	}

	/**
	 * Does nothing unless the context is an Activity. Whether the request is really sent is
	 * decided later by newRequestWillCanceled inside the vendor branch, on the UI thread.
	 */
	public synchronized void preload() {
		if (null != mContext && mContext instanceof Activity) {
			if (!isActive()) {
				AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " paused,request will be canceled.(id = " + getAdUnitId() + ")");
				// Paused: poll again in mReloadInterval; the handler calls preload() once resume()
				// has cleared the pause.
				resetReloadTimer(mReloadInterval, AdsMsg.MSG_CHECK_TIMER);
				return;
			}
			// ad requests are issued on the UI thread
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// -1 is the unset vendor; it skips the log, and the switch falls to default
					// without a request.
					if (-1 != getVendor()) {
						AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " send an new request.(id = " + getAdUnitId() + ")");
					}
					switch (getVendor()) {
					case AdVendor.AD_VENDOR_DFP:// delevery to google dfp
						dfpInterstitialPreload();
						break;
					case AdVendor.AD_VENDOR_FAN:// delevery to facebook fan
						fanInterstitialPreload();
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Returns true as soon as the show is posted to the UI thread, not when the ad appears. A show
	 * that never opens is reported later by the timeout task through onInterstitialAdOpenedFailed.
	 * An unknown vendor returns false.
	 */
	public synchronized boolean show() {
		boolean isShowed = false;
		switch (getVendor()) {
		case AdVendor.AD_VENDOR_DFP:
			isShowed = dfpInterstitialShow();
			break;
		case AdVendor.AD_VENDOR_FAN:
			isShowed = fanInterstitialShow();
			break;
		default:
			break;
		}
		return isShowed;
	}

	public synchronized boolean isShowing() {
		return bShowing;
	}

	/**
	 * Timers and handler messages are removed first, so no pending task calls preload() during
	 * teardown. mContext is nulled last because cancelShowVideoTimeoutTimer uses it to close the
	 * lock mask.
	 */
	public void destory() {
		cancelReloadTimer();
		cancelShowVideoTimeoutTimer();
		if (null != mReloadHandler) {
			mReloadHandler.removeCallbacksAndMessages(null);
			mReloadHandler = null;
		}
		switch (getVendor()) {
		case AdVendor.AD_VENDOR_DFP:
			if (null != dfpInterstitialAd) {
				dfpInterstitialAd.setAdListener(null);
			}
			dfpInterstitialAd = null;
			dfpAdsListener = null;
			break;
		case AdVendor.AD_VENDOR_FAN:
			if (null != fanInterstitialAd) {
				fanInterstitialAd.setAdListener(null);
				// The FAN ad object is destroyed; the DFP object only has its listener detached
				// before the reference is dropped.
				fanInterstitialAd.destroy();
				fanInterstitialAd = null;
			}
			break;
		default:
			break;
		}
		mkCustomInterstitialListener = null;
		mAdsListener = null;
		dfpAdsListener = null;
		fanAdListener = null;
		mContext = null;
	}

	/**
	 * Both vendors read the same flag; an unknown vendor always reports false.
	 */
	public synchronized boolean isLoaded() {
		boolean loaded = false;
		switch (getVendor()) {
		case AdVendor.AD_VENDOR_DFP:
			loaded = bLoaded;
			break;
		case AdVendor.AD_VENDOR_FAN:
			loaded = bLoaded;
			break;
		default:
			break;
		}
		return loaded;
	}

	/**
	 * Closes the lock mask on the UI thread even when no timer is armed, so the callbacks call it
	 * to dismiss the mask whatever the timer state.
	 */
	private void cancelShowVideoTimeoutTimer() {
		if (null != mShowVideoTimeoutTimer) {
			mShowVideoTimeoutTimer.purge();
			mShowVideoTimeoutTimer.cancel();
			mShowVideoTimeoutTimer = null;
		}
		if (null != mContext && mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LockMask.getInstance().closeMask();
				}
			});
		}
	}

	/**
	 * A timer that is already armed is kept, and only the mask is shown again. The task runs on
	 * the Timer's own thread: it closes the mask, marks the ad unloaded, requests a fresh one and
	 * reports the failed opening.
	 */
	private void createShowVideoTimeoutTimer() {
		if (null == mShowVideoTimeoutTimer) {
			mShowVideoTimeoutTimer = new Timer();
			mShowVideoTimeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// showing timed out: close the mask and reload the ad
					cancelShowVideoTimeoutTimer();
					bLoaded = false;
					preload();
					AdsLog.d(mContext, TAG, AdUnitEntry.getVendorKey(getVendor()) + " Ad_" + (getIndex() + 1)
									+ " showing-time-out error occured,ad unit id = " + getAdUnitId());
					if (null != mkCustomInterstitialListener) {
						mkCustomInterstitialListener.onInterstitialAdOpenedFailed(SingleInterstitial.this);
					}
				}
			}, mAdsShowTimeout);
		}
		if (null != mContext && mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LockMask.getInstance().showMask((Activity) mContext, LockMask.DEFAULT_UI_1, 153);
				}
			});
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so the field is nulled and
	 * resetReloadTimer creates a new Timer each time.
	 */
	public void cancelReloadTimer() {
		if (null != mTimer) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Keeps at most one reload timer pending. msg chooses between a retry
	 * (MSG_RELOAD_INTERSTITIAL) and a paused check (MSG_CHECK_TIMER). The task only posts msg to
	 * the main-looper handler, so preload() and the counter updates run on the main thread.
	 * mContext must be non-null here; for example, a duration of 10000 logs "after 10s".
	 */
	protected synchronized void resetReloadTimer(int duration, final int msg) {
		/**
		 * first cancel existing reload timer if exist.
		 */
		cancelReloadTimer();
		if (AdsMsg.MSG_RELOAD_INTERSTITIAL == msg) {
			AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + " will try to load after " + duration / 1000
					+ "s,(id = " + getAdUnitId() + ")");
		} else {
			AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + " is waitting for being resumed,check in"
					+ duration / 1000 + "s,(id = " + getAdUnitId() + ")");
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (null != mReloadHandler) {
					mReloadHandler.sendEmptyMessage(msg);
				}
			}
		}, duration);
	}

	/**
	 * Bound to the main looper, so messages are handled on the main thread whichever thread built
	 * the instance.
	 */
	private void initReloadHandler() {
		if (null == mReloadHandler) {
			mReloadHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == AdsMsg.MSG_RELOAD_INTERSTITIAL) {
						// Failure callbacks leave mLoadingCount raised, which blocks new requests
						// until this retry fires; the decrement releases that slot so the
						// following preload() can send.
						mLoadingCount--;
						preload();
					} else if (msg.what == AdsMsg.MSG_CHECK_TIMER) {
						if (isActive()) {
							// Decrements only while positive, so polling during a pause never
							// pushes the count below zero.
							if (mLoadingCount > 0) {
								mLoadingCount--;
							}
							preload();
						} else {
							// still paused, check again later.
							resetReloadTimer(mReloadInterval, AdsMsg.MSG_CHECK_TIMER);
						}
					}
				}

			};
		}
	}

	/**
	 * Returns true, meaning skip the request, when an ad is already loaded, a request is in flight
	 * or an ad is on screen, checked in that order. A loaded FAN ad past its 30-minute window does
	 * not block, so the new request replaces it.
	 */
	private boolean newRequestWillCanceled() {
		if (isLoaded()) {
			if (getVendor() == AdVendor.AD_VENDOR_FAN && isAdExpired()) {
				return false;
			}
			AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1) + " is loaded,new request will be canceled.(id = " + getAdUnitId()
					+ ")");
			return true;
		}
		if (mLoadingCount > 0) {
			AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1)
					+ " is loading/re-loading,new request will be canceled.(id = " + getAdUnitId() + ")");
			return true;
		}
		if (isShowing()) {
			AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1) + " is showing,new request will be canceled.(id = "
					+ getAdUnitId() + ")");
			return true;
		}
		return false;
	}

	private void updateAdValidCounter() {
		mValidCounter = System.currentTimeMillis() / 1000;
	}

	private void resetAdVaildCounter() {
		mValidCounter = -1;
	}

	/**
	 * 30 * 60 = 1800 seconds, the lifetime of a loaded FAN ad.
	 */
	private final static long AD_VALID_INTERVAL = 30 * 60;

	/**
	 * The comparison is strict: an ad loaded at 1000 s is valid up to 2799 s and invalid from 2800
	 * s. A counter of -1 is never valid.
	 */
	private boolean isAdVaild() {
		long now = System.currentTimeMillis() / 1000;
		if (mValidCounter > 0 && (now - mValidCounter) < AD_VALID_INTERVAL) {
			return true;
		}
		return false;
	}

	/**
	 * Applies only to FAN and only once a load has set the timestamp, so DFP ads and unloaded FAN
	 * ads never count as expired.
	 */
	public boolean isAdExpired() {
		if ((getVendor() == AdVendor.AD_VENDOR_FAN) && mValidCounter > 0 && !isAdVaild()) {
			return true;
		}
		return false;
	}

	// ================================
	// google dfp interstital
	// ================================

	private void initDfpInterstitial() {
		// A new PublisherInterstitialAd is built for every request and replaces the previous one;
		// the cached listener is shared by all of them.
		dfpInterstitialAd = new PublisherInterstitialAd(mContext.getApplicationContext());
		dfpInterstitialAd.setAdListener(getDfpAdsListener());
		dfpInterstitialAd.setAdUnitId(getAdUnitId());
	}

	private void dfpInterstitialPreload() {
		if (newRequestWillCanceled()) {
			return;
		}
		initDfpInterstitial();
		if (null != dfpInterstitialAd) {
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			builder.addCustomTargeting("openInStore", "_yes");
			// App events from this ad reach onAppEvent.
			dfpInterstitialAd.setAppEventListener(this);
			PublisherAdRequest adRequest = builder.build();
			try {
				// Incremented before loadAd so a later preload() already sees the request in
				// flight. If loadAd throws, the count is restored and the failure is reported as
				// no fill, with no retry timer set.
				mLoadingCount++;
				dfpInterstitialAd.loadAd(adRequest);
				AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
			} catch (Exception ex) {
				mLoadingCount--;
				if (mAdsListener != null) {
					mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
				}
			}
		}
	}

	private boolean dfpInterstitialShow() {
		if (null != mContext && (mContext instanceof Activity)) {
			// The mask and timeout timer are created on the UI thread just before show(), so the
			// 6-second window starts there.
			if (dfpInterstitialAd != null && isLoaded()) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						createShowVideoTimeoutTimer();
						dfpInterstitialAd.show();
					}
				});
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Created lazily and reused. destory() nulls it, so a later call would build a fresh one.
	 */
	private AdListener getDfpAdsListener() {
		if (null == dfpAdsListener) {
			dfpAdsListener = new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// Flags are cleared before the delayed notifications, so a listener reacting
					// to the close sees the unit as unloaded and free to request again.
					bLoaded = false;
					bShowing = false;
					AdsLog.i(mContext, TAG,
							"JavaLog onInterstitialDismissed.Ad_" + (getIndex() + 1) + " priority = " + getIndex() + ",(id = " + getAdUnitId()
									+ ")");
					// Close notifications wait 300 ms, while the mask and timeout are cleared at
					// once.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (null != mkCustomInterstitialListener) {
								mkCustomInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
							}
							if (null != mAdsListener) {
								mAdsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
							}
						}
					}, 300);
					cancelShowVideoTimeoutTimer();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					AdsLog.i(mContext, TAG, "JavaLog onInterstitialFailed errorCode = " + errorCode + ",Ad_" + (getIndex() + 1)
							+ " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
					if (null != mAdsListener) {
						mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
					}
					if (null != mkCustomInterstitialListener) {
						mkCustomInterstitialListener.onInterstitialAdFailedToLoad(SingleInterstitial.this, "error code = " + errorCode);
					}
					// A paused instance only polls; the actual retry waits for resume().
					if (isActive()) {
						resetReloadTimer(mReloadInterval, AdsMsg.MSG_RELOAD_INTERSTITIAL);
					} else {
						resetReloadTimer(mReloadInterval, AdsMsg.MSG_CHECK_TIMER);
					}

				}

				@Override
				public void onAdLeftApplication() {
					// Leaving the application is reported to mAdsListener as a click.
					super.onAdLeftApplication();
					if (null != mAdsListener) {
						mAdsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
					}
					AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					AdsLog.i(mContext, TAG, "JavaLog onInterstitialShown.Ad_" + (getIndex() + 1) + " priority = " + getIndex() + ",(id = "
							+ getAdUnitId() + ")");
					bShowing = true;
					if (null != mkCustomInterstitialListener) {
						mkCustomInterstitialListener.onInterstitialAdOpened(SingleInterstitial.this);
					}
					if (null != mAdsListener) {
						mAdsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
					}
					AdsMsg.sendAdsEvent("ads_showed", getAdUnitId());
					cancelShowVideoTimeoutTimer();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					AdsLog.i(mContext, TAG, "JavaLog onInterstitialLoaded.Ad_" + (getIndex() + 1) + " priority = " + getIndex() + ",(id = "
							+ getAdUnitId() + ")");
					bLoaded = true;
					if (null != mAdsListener) {
						mAdsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
					}
					AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
					// A success cancels any pending retry and releases the in-flight slot taken in
					// dfpInterstitialPreload.
					cancelReloadTimer();
					mLoadingCount--;
				}

			};
		}
		return dfpAdsListener;
	}

	// ================================
	// facebook AN interstital
	// ================================

	private void initFanInterstitial() {
		// A new InterstitialAd bound to the unit id is made for each request; the cached FAN
		// listener is attached to it.
		fanInterstitialAd = new InterstitialAd(mContext.getApplicationContext(), getAdUnitId());
		fanInterstitialAd.setAdListener(getFanAdListener());
	}

	private void fanInterstitialPreload() {
		if (newRequestWillCanceled()) {
			return;
		}
		// Reached with a loaded ad only when it has expired, because newRequestWillCanceled let
		// that case through.
		if (isAdExpired()) {
			AdsLog.e(mContext.getApplicationContext(), TAG, "New request works,since Ad_" + (getIndex() + 1) + " has been expired.(id = "
					+ getAdUnitId() + ")");
		}
		initFanInterstitial();
		if (null != fanInterstitialAd) {
			try {
				mLoadingCount++;
				fanInterstitialAd.loadAd();
				AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
			} catch (Exception ex) {
				mLoadingCount--;
				if (mAdsListener != null) {
					mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
				}
			}
		}
	}

	private boolean fanInterstitialShow() {
		if (null != mContext && (mContext instanceof Activity)) {
			if (fanInterstitialAd != null && isLoaded()) {
				// An expired ad is dropped and a replacement requested, and false tells the caller
				// that nothing was shown.
				if (!isAdExpired()) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							createShowVideoTimeoutTimer();
							fanInterstitialAd.show();
						}
					});
					return true;
				} else {
					bLoaded = false;
					preload();
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Created lazily and reused across every FAN ad object; destory() nulls it.
	 */
	private com.facebook.ads.InterstitialAdListener getFanAdListener() {
		if (null == fanAdListener) {
			fanAdListener = new com.facebook.ads.InterstitialAdListener() {

				@Override
				public void onError(Ad ad, AdError adError) {
					// Clears the timestamp so a failed load leaves no expiry window behind.
					resetAdVaildCounter();
					AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog onInterstitialFailed error = " + adError.getErrorMessage()
							+ ",Ad_" + (getIndex() + 1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
					if (null != mAdsListener) {
						mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
					}
					if (null != mkCustomInterstitialListener) {
						mkCustomInterstitialListener.onInterstitialAdFailedToLoad(SingleInterstitial.this, adError.getErrorMessage());
					}
					if (isActive()) {
						resetReloadTimer(mReloadInterval, AdsMsg.MSG_RELOAD_INTERSTITIAL);
					} else {
						resetReloadTimer(mReloadInterval, AdsMsg.MSG_CHECK_TIMER);
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog onInterstitialLoaded.Ad_" + (getIndex() + 1) + " priority = "
							+ getIndex() + ",(id = " + getAdUnitId() + ")");
					bLoaded = true;
					// Starts the 30-minute validity window that isAdExpired checks.
					updateAdValidCounter();
					if (null != mAdsListener) {
						mAdsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
					}
					AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
					cancelReloadTimer();
					mLoadingCount--;
				}

				@Override
				public void onAdClicked(Ad ad) {
					// FAN clicks go only to the analytics event; mAdsListener.onAdsClicked is not
					// called here, unlike the DFP path.
					AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					bLoaded = false;
					// With the timestamp reset, isAdExpired stays false until the next load.
					resetAdVaildCounter();
					bShowing = false;
					AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog onInterstitialDismissed.Ad_" + (getIndex() + 1) + " priority = "
							+ getIndex() + ",(id = " + getAdUnitId() + ")");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (null != mkCustomInterstitialListener) {
								mkCustomInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
							}
							if (null != mAdsListener) {
								mAdsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
							}
						}
					}, 300);
					cancelShowVideoTimeoutTimer();
				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {
					AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog onInterstitialShown.Ad_" + (getIndex() + 1) + " priority = "
							+ getIndex() + ",(id = " + getAdUnitId() + ")");
					bShowing = true;
					if (null != mkCustomInterstitialListener) {
						mkCustomInterstitialListener.onInterstitialAdOpened(SingleInterstitial.this);
					}
					if (null != mAdsListener) {
						mAdsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
					}
					AdsMsg.sendAdsEvent("ads_showed", getAdUnitId());
					cancelShowVideoTimeoutTimer();
				}

				// Impressions are not tracked; "ads_showed" is sent from onInterstitialDisplayed
				// instead.
				@Override
				public void onLoggingImpression(Ad ad) {
				}

			};
		}
		return fanAdListener;
	}

	// ================================
	// google ad react.
	// ================================
	// a "click" app event opens the store page given in the event data
	@SuppressWarnings("deprecation")
	@Override
	public void onAppEvent(String name, String url) {
		AdsLog.d(mContext, TAG, "AppEvent name = " + name + ",data = " + url);
		// The isEmpty check also guards against a null name before equals is called.
		if (!TextUtils.isEmpty(name) && name.equals("click")) {
			AdsTools.openAppStore(mContext, url);
			AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
		}
	}

	// ========================
	// builder
	// ========================

	public static class Builder {

		/**
		 * Created in the constructor; each setter writes straight into it, and build() returns
		 * that same object every time it is called.
		 */
		private SingleInterstitial singleInterstitial;

		public Builder(Context ctx) {
			singleInterstitial = new SingleInterstitial(ctx);
		}

		public Builder setAdListener(AdsListener adsListener) {
			this.singleInterstitial.setAdsListener(adsListener);
			return this;
		}

		public Builder setMkCustomInterstitialListener(MkCustomInterstitialListener mkCustomInterstitialListener) {
			this.singleInterstitial.setMkCustomInterstitialListener(mkCustomInterstitialListener);
			return this;
		}
		// ad network vendor, stored in mAdVendor
		public Builder setAdVendor(int vendor) {
			this.singleInterstitial.setAdVendor(vendor);
			return this;
		}
		// ad unit id, stored in mAdID
		public Builder setAdID(String ID) {
			this.singleInterstitial.setAdUnitID(ID);
			return this;
		}

		public Builder setIndex(int i) {
			this.singleInterstitial.setIndex(i);
			return this;
		}

		public SingleInterstitial build() {
			// Logs the instance being handed out, under the outer class's tag.
			Log.d(TAG, "this ＝ " + this.singleInterstitial);
			return this.singleInterstitial;
		}

	}
}
