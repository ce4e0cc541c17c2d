/*
 * Callback interface for interstitial lifecycle events. Each event passes the SingleInterstitial
 * that raised it, and only a load failure also carries an error string.
 */
package com.common.android.ads.platform.multiple;

public interface MkCustomInterstitialListener
{
    public void onInterstitialAdLoaded(SingleInterstitial interstitialAds);

    public void onInterstitialAdFailedToLoad(SingleInterstitial interstitialAds, String error);

    public void onInterstitialAdOpened(SingleInterstitial interstitialAds);

    public void onInterstitialAdOpenedFailed(SingleInterstitial interstitialAds);

    public void onInterstitialAdClosed(SingleInterstitial interstitialAds);

    public void onInterstitialAdLeftApplication(SingleInterstitial interstitialAds);
}
