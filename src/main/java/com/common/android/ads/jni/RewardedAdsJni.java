/*
 * Forwards rewarded ad events to native code. The constructor calls nativeInit, then registers
 * this object as the parent's listener, and each callback, including the reward callback, passes
 * through to one native method. The single instance lives in the parent's _instance field and is
 * created on the first getInstance call.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.listener.AdsListenerWithRewarded;

public class RewardedAdsJni extends RewardedAds implements AdsListenerWithRewarded {
	protected RewardedAdsJni(Context context) {
		super(context); 
		
		nativeInit();
		
		super.setAdsListener(this);
	}

	public static RewardedAds getInstance(Context context) {
		if ( _instance == null ) {
			_instance = new RewardedAdsJni(context);
		}
		return _instance;
	}
	
    public native void  nativeInit();

	//----------------------------------------------------
	// JNI callback
	public native void nativeOnRewarded(String itemName, int itemCount, boolean isVideoCompleted); 
    
	public native void nativeOnRewardedLoaded(); 
	
	public native void nativeOnRewardedFailed(String errorCode);
	
	public native void nativeOnRewardedExpanded();
	
	public native void nativeOnRewardedCollapsed();
	
	public native void nativeOnRewardedClicked();
	
	@Override
	public void onRewarded(String itemName, int itemCount, boolean isVideoCompleted) {
		nativeOnRewarded(itemName, itemCount, isVideoCompleted);
	}

	@Override
	public void onAdsLoaded(AdType adType) {
		nativeOnRewardedLoaded();
	}

	@Override
	public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
		nativeOnRewardedFailed(adsErrorCode.toString());
	}

	@Override
	public void onAdsExpanded(AdType adType) {
		nativeOnRewardedExpanded();
	}

	@Override
	public void onAdsCollapsed(AdType adType) {
		nativeOnRewardedCollapsed();
	}

	@Override
	public void onAdsClicked(AdType adType) {
		nativeOnRewardedClicked();
	}
}
