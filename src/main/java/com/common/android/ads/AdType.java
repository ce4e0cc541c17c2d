/*
 * Lists ad formats, each tied to an integer code that AdsManager matches against incoming values.
 */
package com.common.android.ads;

public enum AdType {
	AdTypeBannerAds(2720), AdTypeRectAds(2721), AdTypeInterstitialAds(2722), AdTypeRewardedAds(2724), AdTypeNativeAds(2725), AdTypeNone(-1);

	private int value;

	private AdType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
