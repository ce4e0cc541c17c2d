/*
 * Provides the shared state and behavior of a banner ad view bound to an Activity. Subclasses
 * supply the view, loading and display, while this class keeps the view attached to the current
 * Activity's content view and schedules reloads. When an activity passes
 * AdsTools.isContextRegisteredForBanner, the lifecycle methods call reset, which detaches the ad
 * view from its old parent and adds it to the new activity's content view, and then notify the
 * BannerViewLifecycleCallback. Reloading runs through a Timer whose task posts MSG_RELOAD_BANNER
 * to mReloadHandler, so the reload work itself runs on that handler's thread.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BaseBanner class is the abstract class for banner view.
 */
public abstract class BaseBanner {

	private final static String TAG = "BaseBanner";
	
	public static final String PHONE_BANNER_KEY = "Phone Banner";
	public static final String TABLET_BANNER_KEY = "Pad Banner";

	public static final String PHONE_NATIVE_KEY = "";
	public static final String TABLET_NATIVE_KEY = "";
	
	public static final String PHONE_RECT_KEY = "";
	public static final String TABLET_RECT_KEY = "";
	
	// 0. Listener
	public interface VisibilityChangedListener {
		void onVisibilityChanged(int visibility);
	}

	/**
	 * Lets the owner react when a registered activity resumes or pauses.
	 */
	public interface BannerViewLifecycleCallback {
		void onBannerViewResume( Activity activity );
		
		void onBannerViewPause( Activity activity );
		
		void onBannerViewDestory( Activity activity );
	}
	
	// 1. key value
	protected String adId;
	
	// 2. context
	protected Context context;
	
	/**
	 * Content view of the activity the banner currently lives in; reset swaps it whenever the
	 * activity changes.
	 */
	protected ViewGroup adViewContainer = null;
	
	// 3. state
	protected boolean isDebug, isLoad;
	
	protected boolean bNeedShow = false;
	
	protected boolean bVisible;
	protected boolean isAutoShow = false;
	protected boolean isActive = false;

	protected int loadingCounter = 0;
	
	// listener
	protected AdsAnalyticsListener adsAnalyticsListener;
	protected AdsListener adsListener;

	protected VisibilityChangedListener adsViewVisibilityChangedListener;
	protected BannerViewLifecycleCallback mBannerViewLifecycleCallback;

	// 6. reload and timer task
	protected Handler mReloadHandler = null;
	protected int mRefreshInterval = 60000;
	protected int mReloadInterval = 5000;
	/**
	 * Holds at most one pending reload task; resetReloadTimer replaces it and cancelReloadTimer
	 * clears it.
	 */
	protected Timer mTimer = null;

	// 7. view
	protected RelativeLayout adViewPanel;
	protected FrameLayout.LayoutParams adViewLayoutParams;

	//------------------------------------------------------------------------------
	private static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<Activity, ViewGroup>();
	
	public BaseBanner(Context context) {
		this.context = context;
		isDebug = false;

		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		adViewContainer = (ViewGroup)((Activity)context).findViewById(android.R.id.content);
	}

	//--------------------------------------------------------------------------
	// 2. getter and setter method
	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public boolean isLoad() {
		return isLoad;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isAutoShow() {
		return isAutoShow;
	}

	public void setAutoShow(boolean isAutoShow) {
		this.isAutoShow = isAutoShow;
	}

	public AdsAnalyticsListener getAdsAnalyticsListener() {
		return adsAnalyticsListener;
	}

	public void setAdsAnalyticsListener(
			AdsAnalyticsListener adsAnalyticsListener) {
		this.adsAnalyticsListener = adsAnalyticsListener;
	}

	public FrameLayout.LayoutParams getAdViewLayoutParams() {
		return adViewLayoutParams;
	}
	
	//--------------------------------------------------------------------------
	// 3. Listener getter and setter
	public AdsListener getAdsListener() {
		return adsListener;
	}

	public void setAdsListener(AdsListener adsListener) {
		this.adsListener = adsListener;
	}

	public VisibilityChangedListener getAdsViewVisibilityChangedListener() {
		return adsViewVisibilityChangedListener;
	}

	public void setAdsViewVisibilityChangedListener(
			VisibilityChangedListener adsViewVisibilityChangedListener) {
		this.adsViewVisibilityChangedListener = adsViewVisibilityChangedListener;
	}
	
	public void setBannerViewLifecycleCallback( BannerViewLifecycleCallback cb ) {
		mBannerViewLifecycleCallback = cb;
	}

	//--------------------------------------------------------------------------
	public boolean isbVisible() {
		return bVisible;
	}

	public void setVisible(boolean bVisible) {
	}

	//--------------------------------------------------------------------------
	public int getAdViewWidth() {
		// Falls back to 0 when there is no ad view; a view that has not been measured yet also
		// reports 0.
		int bannerWidth = 0;
		if (getAdView() != null) {
			bannerWidth = getAdView().getMeasuredWidth();
		}

		Log.d(BaseBanner.TAG, "Banner width = " + bannerWidth);

		return bannerWidth;
	}

	public int getAdViewHeight() {
		int bannerHeight = 0;
		if (getAdView() != null) {
			bannerHeight = getAdView().getMeasuredHeight();
		}

		Log.d(BaseBanner.TAG, "Banner width = " + bannerHeight);
		return bannerHeight;
	}

	//--------------------------------------------------------------------------
	protected abstract void initBanner();
	
	public abstract void setLayout(FrameLayout.LayoutParams layouts);
	
	// true when the activity belongs to the configured activity packages, or to the app itself
	public boolean isAppOwnerActivity( Activity activity ) {
		boolean result = false;
		// A null activity or a null context gives false.
		if ( activity != null && context != null ) {
			String activityPkg = activity.getClass().getName();
			String contextPkg = context.getPackageName();
			
			result = true;
			
			List<String> activitiesPkg = AdsTools.getActivitiesPkg();			
			// A non-empty package list decides on its own: a match returns true at once, no match
			// gives false, and the app-package test is skipped.
			if ( activitiesPkg != null && !activitiesPkg.isEmpty() ) {
				for (String actv : activitiesPkg) {
					if ( activityPkg.contains(actv) ) {				
						return true;
					}	
				}
				result = false;
			} else if ( activityPkg != null && contextPkg != null &&  activityPkg.contains(contextPkg) ){  
				result = true;
			} else if ( context == activity ) {
				result = true;
			} else {
				result = false;
			}

		}
		
		return result;
	}
	
	// get ad view
	public abstract View getAdView();

	public abstract void preload();

	public abstract void show();

	public abstract void remove();

	public abstract void destory();

	//--------------------------------------------------------------------------
	// ads action analystics
	protected void adsActionAnalystics(String category, String action, String label) {
	}

	//--------------------------------------------------------------------------
	// moves the ad view into the content view of the given activity
	private void reset( Activity activity ) {
		// There is nothing to move when the banner already belongs to this activity, so repeated
		// resumes of the same activity cost nothing.
		if ( context == null || context == activity ) {
			return;
		}
	
		context = activity;
		
		View adView = getAdView();
		
		// A view can have only one parent, so it must leave the old activity's layout before
		// addView, which would otherwise throw IllegalStateException.
		if ( adView != null && adView.getParent() != null ) {
			Log.d(BaseBanner.TAG, "adview.getParent() ->" + adView.getParent() + " removeview <-> adview =" + adView);
			((ViewGroup)adView.getParent()).removeView(adView);
		}
		
		adViewContainer = (ViewGroup)((Activity)context).findViewById(android.R.id.content);
		// The indexOfChild check keeps the same view from being added twice to the container.
		if ( adView != null && adViewContainer != null && adViewContainer.indexOfChild(adView) < 0 ) {
			Log.d(BaseBanner.TAG, "adViewContainer ->" + adViewContainer + " addview <-> adview =" + adView);
			adViewContainer.addView(adView);
		}
	}
	
	//--------------------------------------------------------------------------
	// reload data and timer
	public void cancelReloadTimer() {
		if (mTimer != null) {
			// A cancelled Timer cannot schedule again, so the field is nulled and resetReloadTimer
			// always builds a new one.
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}
	
    /**
     * Any pending reload is cancelled first, so calling this repeatedly leaves a single reload,
     * due delay milliseconds after the last call.
     */
    protected synchronized void resetReloadTimer(int delay) {
        cancelReloadTimer();

        mTimer = new Timer();
        Log.d(BaseBanner.TAG, "Create a new timer for banner reloading......<--->");
        // The task runs on the Timer's background thread, so it only posts MSG_RELOAD_BANNER and
        // the handler delivers it on its own looper thread. If no handler is set, the tick is
        // dropped and nothing here schedules another one.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(AdsMsg.MSG_RELOAD_BANNER);
                }
                
                Log.d(BaseBanner.TAG, "Send a msg for banner reloading......<--->");
            }
        }, delay);
    }
	
    public int getRefreshInterval() {
		return mRefreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.mRefreshInterval = refreshInterval;
	}
	
	//----------------------------------------------------
	// life cycle
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Activities not registered for banners are ignored, so the banner stays where it is.
		if ( !AdsTools.isContextRegisteredForBanner(activity) ) {
			return;
		}
		Log.d(BaseBanner.TAG, this + " ==>onActivityCreated->" + activity);

		reset(activity);
	}
    
    public void onActivityStarted(Activity activity) {
    }
	
    public void onActivityResumed(Activity activity) {
		if ( !AdsTools.isContextRegisteredForBanner(activity) ) {
			return;
		}
		Log.d(BaseBanner.TAG, this + " ==>onActivityResumed->" + activity);

		// The view is moved before the callback runs, so the callback sees it already inside the
		// resumed activity.
		reset(activity);
		
		if ( mBannerViewLifecycleCallback != null ) {
			mBannerViewLifecycleCallback.onBannerViewResume(activity);
		}
	}

	public void onActivityPaused(Activity activity) {
		// Pausing only notifies the callback; the view stays attached to this activity until reset
		// moves it.
		if ( !AdsTools.isContextRegisteredForBanner(activity) ) {
			return;
		}
		Log.d(BaseBanner.TAG, this + " ==>onActivityPaused->" + activity);
		
		if ( mBannerViewLifecycleCallback != null ) {
			mBannerViewLifecycleCallback.onBannerViewPause(activity);
		}
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
