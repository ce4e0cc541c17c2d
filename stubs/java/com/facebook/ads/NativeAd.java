// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd): loads for a non-empty placement
// id (no network) with plain texts; an empty id fails with no-fill. Clicks on registered views are
// reported to the listener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    public static class Image {
        final int mColor;

        Image(int color) {
            mColor = color;
        }
    }

    private final String mPlacementId;
    private AdListener mAdListener;
    private boolean mLoaded;
    private List<View> mRegistered;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mPlacementId);
                if (mAdListener == null) {
                    return;
                }
                if (mLoaded) {
                    mAdListener.onAdLoaded(NativeAd.this);
                } else {
                    mAdListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * These getters give fixed texts, where the real SDK gives the served ad's texts.
     */
    public String getAdTitle() {
        return mLoaded ? "Sponsored" : null;
    }

    public String getAdBody() {
        return mLoaded ? "Ad " + mPlacementId : null;
    }

    public String getAdSocialContext() {
        return mLoaded ? "" : null;
    }

    public String getAdCallToAction() {
        return mLoaded ? "Open" : null;
    }

    public Image getAdIcon() {
        return mLoaded ? new Image(Color.GRAY) : null;
    }

    /**
     * This paints the view flat grey instead of downloading the icon as the real method does.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(image.mColor));
        }
    }

    /**
     * The container view is ignored and the impression is reported at once; the real SDK logs it
     * when that view is on screen.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        mRegistered = clickableViews;
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdListener != null) {
                        mAdListener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
        if (mAdListener != null) {
            mAdListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (mRegistered != null) {
            for (View v : mRegistered) {
                v.setOnClickListener(null);
            }
            mRegistered = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
        mAdListener = null;
        mLoaded = false;
    }
}
