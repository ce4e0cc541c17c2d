// Stand-in for Google Mobile Ads (com.google.android.gms.ads.BaseAdView): a view ad that loads for a
// non-empty unit id (no network) and then shows a plain box of its size; an empty id fails with no-fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {

    private String mAdUnitId;
    private AdListener mAdListener;
    protected AdSize mAdSize = AdSize.SMART_BANNER;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * No request is sent, and with no listener this stub shows nothing; the real view fetches over
     * the network and shows the ad either way.
     */
    protected void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                removeAllViews();
                float d = getResources().getDisplayMetrics().density;
                TextView ad = new TextView(getContext());
                ad.setText("Ad " + mAdUnitId);
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(Color.LTGRAY);
                int w = mAdSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT : (int) (mAdSize.getWidth() * d);
                addView(ad, new LayoutParams(w, (int) (mAdSize.getHeight() * d), Gravity.CENTER));
                mAdListener.onAdLoaded();
            }
        });
    }

    /**
     * Empty in this stub, as is resume; the real view pauses and resumes its ad's extra processing
     * here.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
        mAdListener = null;
    }
}
