/*
 * Bridges banner ad events from the Java banner implementation to native code. The constructor
 * runs nativeInit and then registers the object as its own AdsListener, so each listener callback
 * forwards to one matching native method. The single instance is built through getInstance, and
 * the error code reaches native code as its string form.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.BannerAds;
import com.common.android.ads.listener.AdsListener;

public class BannerAdsJni extends BannerAds  implements AdsListener{

	
	protected BannerAdsJni(Context context) {
		super(context);
		
		// If the native library is not loaded, nativeInit throws UnsatisfiedLinkError and the
		// listener registration below is skipped as well, so the object is still built but
		// forwards nothing.
		try {
			nativeInit();
			
			super.setAdsListener(this);
		} catch (UnsatisfiedLinkError e) {
		}
	}
	
	public static BannerAds getInstance(Context context) {
		if ( instance == null ) {
			instance = new BannerAdsJni(context);
		}
		return instance;
	}
	
	@Deprecated
	@Override
	public void setAdsListener(AdsListener adsListener) {
		super.setAdsListener(adsListener);
	}
	
	public native void nativeInit();

	
	//----------------------------------------------------
	// JNI callback
	public native void nativeOnBannerLoaded();

	public native void nativeOnBannerFailed(String errorCode);
	
	public native void nativeOnBannerExpanded();
	
	public native void nativeOnBannerCollapsed();
	
	public native void nativeOnBannerClicked(); 
	
	@Override
	public void onAdsLoaded(AdType adType) {
		nativeOnBannerLoaded();
	}

	@Override
	public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
		nativeOnBannerFailed(adsErrorCode.toString());
	}

	@Override
	public void onAdsExpanded(AdType adType) {
		nativeOnBannerExpanded();
	}

	@Override
	public void onAdsCollapsed(AdType adType) {
		nativeOnBannerCollapsed();

	}

	@Override
	public void onAdsClicked(AdType adType) {
		nativeOnBannerClicked();
	}
}
