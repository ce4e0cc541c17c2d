// Stand-in for Google Mobile Ads' rewarded video (what MobileAds.getRewardedVideoAdInstance gives):
// loads for a non-empty unit id (no network); show() plays the plain full-screen AdActivity and,
// when it closes, completes and rewards 1 "coins" before onRewardedVideoAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class StandInRewardedVideoAd implements RewardedVideoAd {

    private final Context mContext;
    private RewardedVideoAdListener mListener;
    private String mAdUnitId;
    private boolean mLoaded;

    StandInRewardedVideoAd(Context context) {
        mContext = context;
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    /**
     * The request is ignored and nothing is fetched; the result depends only on whether the unit
     * id is empty.
     */
    @Override
    public void loadAd(final String adUnitId, AdRequest request) {
        mAdUnitId = adUnitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(adUnitId);
                if (mListener == null) {
                    return;
                }
                if (mLoaded) {
                    mListener.onRewardedVideoAdLoaded();
                } else {
                    mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        AdActivity.start(mContext, mAdUnitId, new AdActivity.Callback() {
            @Override
            public void onOpened() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdOpened();
                    mListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onClosed() {
                // This stub completes and rewards on every close, even an early tap; the real SDK
                // rewards only a watched video, with the unit's own reward type and amount.
                if (mListener != null) {
                    mListener.onRewardedVideoCompleted();
                    mListener.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "coins";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                    mListener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    /**
     * Empty in this stub, where the real ad resumes its playback.
     */
    @Override
    public void resume(Context context) {
    }

    @Override
    public void destroy() {
        mListener = null;
        mLoaded = false;
    }

    @Override
    public void destroy(Context context) {
        destroy();
    }
}
