/*
 * Forwards native-banner ad events to native code. The constructor calls nativeInit unguarded,
 * then registers this object as the parent's AdsListener, and each listener callback calls one
 * matching native method. Callers reach it through getInstance, which keeps one shared instance.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.NativeBannerAds;
import com.common.android.ads.listener.AdsListener;

public class NativeBannerAdsJni extends NativeBannerAds  implements AdsListener{

	
	protected NativeBannerAdsJni(Context context) {
		super(context);
		
		nativeInit();
		
		super.setAdsListener(this);
	}
	
	public static NativeBannerAds getInstance(Context context) {
		if ( instance == null ) {
			instance = new NativeBannerAdsJni(context);
		}
		return instance;
	}
	
	
	public native void nativeInit();

	
	//----------------------------------------------------
	// JNI callback
	public native void nativeOnNativeAdsLoaded();

	public native void nativeOnNativeAdsFailed(String errorCode);
	
	public native void nativeOnNativeAdsExpanded();
	
	public native void nativeOnNativeAdsCollapsed();
	
	public native void nativeOnNativeAdsClicked(); 
	
	@Override
	public void onAdsLoaded(AdType adType) {
		nativeOnNativeAdsLoaded();
	}

	@Override
	public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
		nativeOnNativeAdsFailed(adsErrorCode.toString());
	}

	@Override
	public void onAdsExpanded(AdType adType) {
		nativeOnNativeAdsExpanded();
	}

	@Override
	public void onAdsCollapsed(AdType adType) {
		nativeOnNativeAdsCollapsed();

	}

	@Override
	public void onAdsClicked(AdType adType) {
		nativeOnNativeAdsClicked();
	}
}
