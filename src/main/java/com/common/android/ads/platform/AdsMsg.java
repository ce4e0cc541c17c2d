/*
 * Holds the handler message codes for reload timers and queue processing, plus the names of ads
 * analytics events. It also keeps a process-wide switch that gates sending those events to
 * AnalyticsCenter.
 */
package com.common.android.ads.platform;

import com.common.android.analyticscenter.AnalyticsCenter;

public class AdsMsg {
	public static final int MSG_CHECK_TIMER = 70001;
	public static final int MSG_PICK_AD_REQ_QUEUE = 70002;
	
	/**
	 * BaseBanner's reload timer posts MSG_RELOAD_BANNER, while BaseInterstitial's timer posts
	 * whichever code it is given.
	 */
	public static final int MSG_RELOAD_BANNER = 60001;
	public static final int MSG_RELOAD_INTERSTITIAL = 60002;
	public static final int MSG_RELOAD_CORSSPOMO = 60003;
	public static final int MSG_RELOAD_REWARDED = 60004;
	public static final int MSG_RELOAD_RECT = 60005;

    // the events name
    public static final String AD_EVENT_REQUEST   = "ads_request";
    public static final String AD_EVENT_CLICKED   = "ads_clicked";
    public static final String AD_EVENT_SHOWED    = "ads_showed";
    public static final String AD_EVENT_LOADED    = "ads_loaded";
	
    /**
     * Static, so disabling it silences events from every caller until enableAdsEvent runs; it
     * starts enabled.
     */
    private static boolean bAdsEvent = true;
    
    // enable and disable ads event
    public static void disableAdsEvent() {
        bAdsEvent = false;
    }
    
    public static void enableAdsEvent() {
        bAdsEvent = true;
    }
    
    public static void sendAdsEvent(String eventName, String adId) {
        if (!bAdsEvent) return;
        
        AnalyticsCenter.getInstace().sendAdsEvents(eventName, adId);
    }
}
