/*
 * Forwards interstitial ad events to native code. Construction calls nativeInit, then registers
 * this object as the parent's AdsListener, so each callback maps to one native method and the
 * failure code is passed as a string. Unlike the banner bridge, the native init call is not
 * guarded, so a missing native library makes construction throw UnsatisfiedLinkError.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.listener.AdsListener;

public class InterstitialAdsJni extends InterstitialAds implements AdsListener {
	protected InterstitialAdsJni(Context context) { 
		super(context); 
		
		nativeInit();
		
		super.setAdsListener(this);
	}

	public static InterstitialAds getInstance(Context context) {
		// Only the first call builds the object; later calls return that same object and ignore
		// their context argument.
		if ( instance == null ) {
			instance = new InterstitialAdsJni(context);
		}
		return instance;
	}
	
	@Deprecated
	@Override
	public void setAdsListener(AdsListener adsListener) {
		super.setAdsListener(adsListener);
	}
	
	protected native void nativeInit();

	
	//----------------------------------------------------
	// JNI callback
	protected native void nativeOnInterstitialLoaded();

	protected native void nativeOnInterstitialFailed(String errorCode);
	
	protected native void nativeOnInterstitialExpanded();
	
	protected native void nativeOnInterstitialCollapsed();
	
	protected native void nativeOnInterstitialClicked(); 
	
	@Override
	public void onAdsLoaded(AdType adType) {
		nativeOnInterstitialLoaded();
	}

	@Override
	public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
		nativeOnInterstitialFailed(adsErrorCode.toString());
	}

	@Override
	public void onAdsExpanded(AdType adType) {
		nativeOnInterstitialExpanded();
	}

	@Override
	public void onAdsCollapsed(AdType adType) {
		nativeOnInterstitialCollapsed();
	}

	@Override
	public void onAdsClicked(AdType adType) {
		nativeOnInterstitialClicked();
	}
}
