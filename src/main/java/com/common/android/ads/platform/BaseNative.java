/*
 * Holds what native ad loaders share: the ad unit id, the context, debug and loaded flags, and an
 * analytics helper, while subclasses implement loadAd and isLoaded. Analytics events are wrapped
 * into a Category, Action and Label map and passed to the optional listener.
 */
package com.common.android.ads.platform;

import android.content.Context;

import com.common.android.ads.listener.AdsAnalyticsListener;

import java.util.HashMap;

/**
 * BaseNative class is the abstract class for native ads.
 */
public abstract class BaseNative {
	// ad id
	protected String adUnitId;
	
	// context
	protected Context context;
	
	// debug
	protected boolean bDebug;
	
	/**
	 * Only declared here; the abstract isLoaded decides what loaded means, so subclasses are free
	 * to use this flag or not.
	 */
	protected boolean bLoaded;
		
	// listener
	protected AdsAnalyticsListener adsAnalyticsListener;
	
	protected BaseNative(Context context){
		this.context = context;
	}

	//------------------------------------------------------------------------------
	// 1. getter and setter method
	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public boolean isDebug() {
		return bDebug;
	}
	
	public void setDebug(boolean bDebug) {
		this.bDebug = bDebug;
	}
			
	public AdsAnalyticsListener getAdsAnalyticsListener() {
		return adsAnalyticsListener;
	}

	public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
		this.adsAnalyticsListener = adsAnalyticsListener;
	}
	
	//------------------------------------------------------------------------------
	// ads action analystics
	protected void adsActionAnalystics(String category, String action, String label) {
		// With no listener the event is silently dropped; each call builds a fresh map.
		if ( adsAnalyticsListener != null ) {
			HashMap<String, Object> tracker = new HashMap<String, Object>();

			tracker.put("Category", category);
			tracker.put("Action", action);
			tracker.put("Label", label);

			adsAnalyticsListener.onAdsAnalytics(tracker);
		}
	}	
	
	//----------------------------------------------
	public abstract boolean isLoaded();

	public abstract void loadAd();
}
