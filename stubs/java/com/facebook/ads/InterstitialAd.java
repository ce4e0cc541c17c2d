// Stand-in for Facebook Audience Network (com.facebook.ads.InterstitialAd): loads for a non-empty
// placement id (no network), an empty one fails with no-fill; show() opens AudienceNetworkActivity.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    private final Context mContext;
    private final String mPlacementId;
    private InterstitialAdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        // Nothing is fetched: the load result depends only on whether the placement id is empty,
        // unlike the real SDK's network request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mPlacementId);
                if (mAdListener == null) {
                    return;
                }
                if (mLoaded) {
                    mAdListener.onAdLoaded(InterstitialAd.this);
                } else {
                    mAdListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        AudienceNetworkActivity.start(mContext, this);
        return true;
    }

    void onDisplayed() {
        if (mAdListener != null) {
            mAdListener.onInterstitialDisplayed(this);
            mAdListener.onLoggingImpression(this);
        }
    }

    void onDismissed() {
        if (mAdListener != null) {
            mAdListener.onInterstitialDismissed(this);
        }
    }

    @Override
    public void destroy() {
        mAdListener = null;
        mLoaded = false;
    }
}
