// Stand-in for Google Mobile Ads / DFP (com.google.android.gms.ads.doubleclick.PublisherInterstitialAd):
// works as the stand-in InterstitialAd; the plain ad sends no app events.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class PublisherInterstitialAd {

    private final InterstitialAd mAd;
    private AppEventListener mAppEventListener;

    public PublisherInterstitialAd(Context context) {
        mAd = new InterstitialAd(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAd.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        mAd.setAdListener(listener);
    }

    public void setAppEventListener(AppEventListener listener) {
        mAppEventListener = listener;
    }

    /**
     * The request passed in is ignored and an empty AdRequest is loaded, so its custom targeting
     * goes nowhere, whereas the real class sends the request's targeting.
     */
    public void loadAd(PublisherAdRequest request) {
        mAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return mAd.isLoaded();
    }

    public void show() {
        mAd.show();
    }
}
