// Stand-in for Facebook Audience Network (com.facebook.ads.AdView): loads for a non-empty placement id
// (no network) and shows a plain box of its size; an empty id fails with no-fill.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mAdListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        // No request is made here: the result is posted to the main thread and depends only on
        // whether the placement id is empty, where the real SDK fetches an ad over the network.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, this stub shows nothing at all, while the real view still
                // loads and displays its ad.
                if (mAdListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mPlacementId)) {
                    mAdListener.onError(AdView.this, AdError.NO_FILL);
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Ad " + mPlacementId);
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(Color.LTGRAY);
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (mAdSize.getHeight() * getResources().getDisplayMetrics().density)));
                mAdListener.onAdLoaded(AdView.this);
                mAdListener.onLoggingImpression(AdView.this);
            }
        });
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
        mAdListener = null;
    }
}
