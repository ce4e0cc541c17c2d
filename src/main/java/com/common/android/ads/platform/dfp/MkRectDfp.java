/*
 * Manages one 300x250 publisher ad view whose unit ID comes from the "Pad Rect" or "Phone Rect"
 * metadata key, chosen by device type. preload posts a load to the UI thread; loadingCounter
 * blocks new requests while one is outstanding, and the listener lowers it on each result. A
 * failed load arms a reload timer, and its main-looper handler calls preload again. remove
 * detaches the view from its parent. destory, which also runs when the owning activity is
 * destroyed, removes the view, drops the context and destroys the view.
 */
package com.common.android.ads.platform.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseRect;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

public class MkRectDfp extends BaseRect {
    private static String TAG = MkRectDfp.class.getSimpleName();

    private PublisherAdView adView;

    private MyAdListener myAdListener = new MyAdListener();

    /**
     * The view is built here, and preload rebuilds it only when adView is null.
     */
    public MkRectDfp(Context c) {
        super(c);
        initBanner();
        initReloadHandler();
    }

    @Override
    protected void initBanner() {
        adView = new PublisherAdView(context);

        String keyIds;
        String adUnitId;

        if (AdsTools.isTablet(context)) {
            keyIds = "Pad Rect";
            adUnitId = AdsTools.getMetaData(context, keyIds);
        } else {
            keyIds = "Phone Rect";
            adUnitId = AdsTools.getMetaData(context, keyIds);
        }

        setAdId(adUnitId);
        // The size is fixed at 300x250 for both phones and tablets; only the unit ID depends on
        // device type.
        AdSize adSize = new AdSize(300, 250);
        adView.setAdSizes(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(myAdListener);
    }

    @Override
    public void preload() {
        // The counter is raised only inside the runnable posted below, so this check sees a
        // request only after that runnable has run.
        if (loadingCounter > 0) {
            return;
        }

        if (isDebug) {
            Log.i(TAG, "JavaLog banner DFP preload()");
        }

        // Any pending retry is cancelled because a fresh request is about to be made.
        cancelReloadTimer();

        synchronized (this) {
            // When the context is not an Activity, including after destory sets it to null,
            // nothing is requested.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (adView == null) {
                            initBanner();
                        }

                        isLoad = false;
                        // onAdLoaded, onAdFailedToLoad or the catch below each lower the counter
                        // by one again.
                        loadingCounter++;
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

                        try {
                            adView.loadAd(adRequest);
                        } catch (Exception e) {
                            loadingCounter--;
                            if (adsListener != null) {
                                adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_INVALID_STATE);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void destory() {
        // remove runs first, while the context is still set, because it needs the Activity to post
        // the detach to the UI thread.
        remove();
        context = null;

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void remove() {
        // The show request is cleared even when the view is not attached to anything.
        bNeedShow = false;

        if (isDebug) {
            Log.i(TAG, "JavaLog remove Rect Ads.");
        }

        synchronized (this) {
            // The collapse event is sent only when the view currently has a parent and a context
            // exists.
            if (adView != null && adView.getParent() != null && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                });

                if (adsListener != null) {
                    adsListener.onAdsCollapsed(AdType.AdTypeRectAds);
                }
            }
        }
    }

    /**
     * Null params are ignored. The params are kept in the field and applied to the view on the UI
     * thread.
     */
    @Override
    public void setLayout(final FrameLayout.LayoutParams adViewLayoutParams) {
        if (context instanceof Activity && adViewLayoutParams != null) {
            this.adViewLayoutParams = adViewLayoutParams;

            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adView.setLayoutParams(MkRectDfp.this.adViewLayoutParams);
                }
            });
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void showAdIn(int beginPosition, int interval, ViewGroup aim) {

    }

    @Override
    public List<View> getAdViews(int viewCount) {
        return null;
    }

    @Override
    public void handleRecycle(RecyclerView.ViewHolder viewHolder) {

    }



    /**
     * Bound to the main looper, this handler calls preload only for message 60001.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == 60001) {
                        preload();
                    }
                }
            };
        }
    }

    private class MyAdListener extends AdListener {
        public MyAdListener() {
            super();
        }

        public void onAdClosed() {
            super.onAdClosed();

            if (isDebug) {
                Log.i(TAG, "JavaLog onBannerCollapsed.");
            }

            if (adsListener != null) {
                adsListener.onAdsCollapsed(AdType.AdTypeRectAds);
            }
        }

        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // The counter is lowered before the timer is armed, so the later preload passes the
            // loadingCounter guard.
            loadingCounter--;

            if (isDebug) {
                Log.i(TAG, "JavaLog onBannerFailed errorCode = " + errorCode);
            }

            if (adsListener != null) {
                Log.d(TAG, "Banner ad failed to load.");
                adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_NO_FILL);
            }

            resetReloadTimer(mReloadInterval);
        }

        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        public void onAdOpened() {
            super.onAdOpened();

            if (isDebug) {
                Log.i(TAG, "JavaLog onBannerExpanded.");
            }

            if (adsListener != null) {
                adsListener.onAdsExpanded(AdType.AdTypeRectAds);
            }
        }

        public void onAdLoaded() {
            super.onAdLoaded();
            // No reload timer is cancelled here; preload already cancelled it before it made the
            // request.
            loadingCounter--;
            isLoad = true;

            if (isDebug) {
                Log.i(TAG, "JavaLog  onBannerLoaded. auto show : " +isAutoShow);
            }

            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeRectAds);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);

        // The ad is torn down only when the destroyed activity is the one that holds this ad.
        if (activity == context) {
            destory();
        }
    }
}
