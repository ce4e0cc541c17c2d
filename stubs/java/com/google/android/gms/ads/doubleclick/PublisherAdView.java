// Stand-in for Google Mobile Ads / DFP (com.google.android.gms.ads.doubleclick.PublisherAdView): see
// BaseAdView; it shows at the first of its sizes and sends no app events.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {

    private AppEventListener mAppEventListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSize = adSizes[0];
    }

    public void setAppEventListener(AppEventListener listener) {
        mAppEventListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
