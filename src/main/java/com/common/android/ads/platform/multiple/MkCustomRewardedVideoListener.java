/*
 * Callback interface for rewarded video lifecycle events, which identify their source by AdVendor
 * code instead of an ad object.
 */
package com.common.android.ads.platform.multiple;

public interface MkCustomRewardedVideoListener
{
    public void onRewardedVideoAdLoaded(int vendor);

    public void onRewardedVideoAdFailedToLoad(int vendor, String error);

    public void onRewardedVideoAdOpened(int vendor);

    public void onRewardedVideoAdClosed(int vendor);

    public void onRewardedVideoAdLeftApplication(int vendor);

    public void onRewardedVideoAdOpenedFailed(int vendor);
}
