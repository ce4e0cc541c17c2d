/*
 * Shows one DFP banner at the bottom centre of an activity. The view is built once with a size and
 * ad unit id picked by device type, loaded on the UI thread, attached to adViewContainer when
 * shown and detached when removed. The flags bNeedShow, isActive and isLoad, and the
 * loadingCounter, are shared between the public calls and the ad listener callbacks. A show call
 * made before a load completes only records the request, and onAdLoaded then calls show again;
 * failed loads schedule a reload that the handler from initReloadHandler turns back into preload.
 */
package com.common.android.ads.platform.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Arrays;
import java.util.List;

public class MkBannerDfp extends BaseBanner {
    private static String TAG = MkBannerDfp.class.getSimpleName();
    
    /**
     * Singleton; destory clears it so the next getInstance builds a fresh banner.
     */
    private static MkBannerDfp instance = null; 
    private PublisherAdView adView;

    
    private MyAdListener myAdListener = new MyAdListener();
    
    public static MkBannerDfp getInstance(Context context){
        if(instance == null){
            instance = new MkBannerDfp(context);
        }
      
        return instance;
    }


    protected MkBannerDfp(Context context) {
        super(context);
        
        initBanner();
        initReloadHandler();
    }
    

    @Override
    protected void initBanner() {
        // Tablets take their size from AdsTools and the Pad Banner key; phones use a fixed 320x50
        // size and the Phone Banner key.
        boolean isTablet = AdsTools.isTablet(context);
        String key = null;
        List<AdSize> adSizes = null;
        adView = new PublisherAdView(context);
        
        if (isTablet) {
            key = "Pad Banner";
            int[] bannerSizes = AdsTools.getAdjustBannerSize4Tablet(context);
            // With no tablet size, the method returns before the ad unit id, listener and layout
            // params are set.
            if (bannerSizes == null) {
                Log.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }
            
            Log.d(TAG, "Get banner size for tablet: width = " + bannerSizes[0] + ",height = " + bannerSizes[1]);
            adSizes = Arrays.asList(new AdSize(bannerSizes[0], bannerSizes[1]));
            adView.setAdSizes(adSizes.toArray(new AdSize[adSizes.size()]));
        } else {
            key = "Phone Banner";
            adSizes = Arrays.asList(new AdSize(320, 50));
        }
        
        if (adSizes != null && !adSizes.isEmpty()) {
            adView.setAdSizes(adSizes.toArray(new AdSize[adSizes.size()]));
        } else {
            Log.e(TAG, "Banner sizes is null");
        }
        
        String adUnitId = AdsTools.getMetaData(context, key);
        setAdId(adUnitId);

        adView.setAdUnitId(adUnitId);
      
        adView.setAdListener(myAdListener);

        // Default placement used by show when attaching the view; setLayout can replace it.
        adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void preload() {
        // loadingCounter stays above zero from the request until onAdLoaded or onAdFailedToLoad
        // decrements it, so a second load is not started meanwhile.
        if (loadingCounter > 0) {
            return;
        }
       
        if (isDebug) {
            Log.i(TAG, "JavaLog banner DFP preload()");
        }
        // Cancel any pending reload
        cancelReloadTimer();
        synchronized (this) {
            
            // Only an Activity context can run the request, on its UI thread; otherwise preload
            // does nothing.
            if (context instanceof Activity) { 
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (adView == null) {
                            initBanner();
                        }   
                        
                        // isLoad is cleared until onAdLoaded sets it again for this request.
                        isLoad = false;
                        loadingCounter++;
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                        try {
                            adView.loadAd(adRequest);
                        } catch (Exception e) {
                            loadingCounter--;
                            if (adsListener != null) {
                                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
                            }
                        }
                        adsActionAnalystics("ads", "request", "banner");
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        synchronized (this) {
            // The show request is recorded before the load check, so if no ad is loaded yet,
            // onAdLoaded will call show again.
            isActive = true;
            bNeedShow = true;
            if (!isLoad()) {
                return;
            }

            if (isDebug) {
                Log.i(TAG, "JavaLog show Banner Ads.");
            }
            synchronized (this) {
                // This branch attaches the view when it has no parent; the listener is notified
                // and the impression counted from the calling thread, without waiting for the
                // posted addView.
                if (adView != null && adView.getParent() == null && context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.setLayoutParams(adViewLayoutParams);
                            adView.setVisibility(View.VISIBLE);
                            adViewContainer.addView(adView);
                            Log.d(TAG, "Dfp adview w = " + adView.getMeasuredWidth()
                                    + " h = " + adView.getMeasuredHeight());
                        }
                    });
                    
                   
                    if (adsListener != null) {
                        adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                    }
                    adsActionAnalystics("ads", "impression", "banner");
                } else {
                    // Here the view already has a parent, so it is only made visible and bNeedShow
                    // cleared; in the attach branch bNeedShow stays true, so the next onAdLoaded
                    // calls show again and lands here.
                    if (adView != null && context != null) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.setVisibility(View.VISIBLE);
                                if (adsListener != null) {
                                    adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                                }
                            }
                        });
                        bNeedShow = false;
                    }
                }
            }
        }
    }

    @Override
    public synchronized void destory() {
        // remove runs first because it still needs context to post the detach to the UI thread.
        remove();
        context = null;
        instance = null;
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void remove() {
        synchronized (this) {
            // Clearing bNeedShow stops onAdLoaded from re-showing the banner unless isAutoShow is
            // set.
            isActive = false;
            bNeedShow = false;

            if (isDebug) {
                Log.i(TAG, "JavaLog remove Banner Ads.");
            }

            synchronized (this) {
                // Only an attached view is detached and reported as collapsed; the listener is
                // called before the posted removeView runs.
                if (adView != null && adView.getParent() != null && context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adViewContainer.removeView(adView);                              
                        }
                    });
                    if (adsListener != null) {
                        adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                    }
                }
            }
        }
    }

    @Override
    public void setVisible(boolean visibility) {
        // isActive is updated even when no ad is loaded yet; the view itself only changes once one
        // is.
        isActive = visibility;
        if (isDebug) {
            Log.i(TAG, "JavaLog set Banner Ads visible. visibiliy = " + visibility);
        }

        if (!isLoad()) {
            return;
        }

        synchronized (this) {

            // Hidden banners use GONE, so they take no space in the layout; this never attaches or
            // detaches the view.
            final int visible = visibility ? View.VISIBLE : View.GONE;
            if (adView != null) {
                if (context != null) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.setVisibility(visible);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setLayout(final FrameLayout.LayoutParams layout) {
        // The new params are kept for later attaches by show and are applied at once to the view
        // on the UI thread.
        if (context instanceof Activity) {
            if (layout != null) {
                adViewLayoutParams = layout;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setLayoutParams(adViewLayoutParams);
                    }
                });
            }
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    /**
     * Receives the SDK callbacks for adView and keeps loadingCounter, isLoad and bNeedShow in step
     * with them.
     */
    private class MyAdListener extends AdListener {
        public MyAdListener() {
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (isDebug) {
                Log.i(TAG, "JavaLog onBannerCollapsed.");
            }
            if (adsListener != null) {
                adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The decrement pairs with the increment in preload so the next load can start; every
            // failure is reported as NETWORK_NO_FILL, whatever errorCode is.
            loadingCounter--;
            if (isDebug) {
                Log.i(TAG, "JavaLog onBannerFailed errorCode = " + errorCode);
            }
            if (adsListener != null) {
                Log.d(TAG, "Banner ad failed to load.");
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            }
            resetReloadTimer(mReloadInterval);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (isDebug) {
                Log.i(TAG, "JavaLog onBannerExpanded.");
            }
            if (adsListener != null) {
                adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
            }
            // Opening the banner counts as another impression, besides the one recorded in show.
            adsActionAnalystics("ads", "impression", "banner");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
           
            loadingCounter--;
            
            isLoad = true;
            if (isDebug) {
                Log.i(TAG, "JavaLog  onBannerLoaded. auto show : " + isAutoShow);
            }
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            }

            adsActionAnalystics("ads", "load", "banner");

            // A pending show request wins; otherwise the banner is shown only when auto show is
            // on.
            if (bNeedShow) {
                show();
            } else {
                if (isAutoShow) {
                    show();
                }
            }
        }
    }
    
    
    /**
     * Builds the main-looper handler once; MSG_RELOAD_BANNER triggers preload, and other codes are
     * ignored.
     */
    private void initReloadHandler() {
        
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == AdsMsg.MSG_RELOAD_BANNER) {
                        preload();
                    }
                }
            };
        }
    }
}
