/*
 * Shows one 300x250 rectangle ad inside a RelativeLayout, from one of three sources chosen by the
 * vendor code: a DFP PublisherAdView, a FAN banner AdView, or a FAN NativeAd bound to a local
 * layout. preload checks canCancelNewRequest, then starts the vendor's request and counts it in
 * loadingCounter. The vendor listeners lower that count, set the loaded flag and timestamp, notify
 * the AdsListener, and on failure arm a delayed retry through the main-thread handler. A refresh
 * Timer can post MSG_REFRESH to the same handler, which reloads a shown ad on a fixed period,
 * while pause, resume and destory gate or tear down this shared state.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.R;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleRect extends RelativeLayout{
    private static String TAG = "SingleRect";

    /**
     * Lifetime of a loaded FAN ad, in seconds (30 minutes), compared against mValidCounter by
     * isAdVaild.
     */
    private static final long AD_VALID_INTERVAL = 1800; //seconds

    private MkMultipleRects manager;

    private ViewGroup mParent;

    private Context mContext;

    protected AdsListener adsListener;

    private String mAdUnitId;

    private int mAdVendor;

    private FrameLayout mAdViewParent;

    private List<SingleRect> mSingleRectContainer;

    private AdView fanAdView;

    private LinearLayout adContainer;

    private NativeAd fanNativeAd;

    private DFPAdListener dfpAdListener = new DFPAdListener();

    private PublisherAdView publisherAdView;

    /**
     * Number of vendor requests in flight: raised before each load call and lowered in each
     * success or failure callback, floored at zero. Any positive value makes canCancelNewRequest
     * drop new preloads.
     */
    protected int loadingCounter = 0;

    private boolean isLoad = false;

    protected Handler mReloadHandler = null;

    protected Runnable mReloadRunable = null;

    /**
     * Delay in milliseconds before a failed load is retried through mReloadHandler.
     */
    protected int mReloadInterval = 5 * 1000;

    /**
     * Period in milliseconds between refreshes of an ad that has been shown, used by the
     * MSG_REFRESH branch.
     */
    protected int mRefreshInterval = 10*1000;

    protected Timer mReloadTimer = null;

    private Timer mRefreshTimer = null;

    private static final int MSG_REFRESH = 0x20001;

    /**
     * Stays -1 until setIndex is called; log lines print index+1, so the first ad appears as Ad_1.
     */
    private int index = -1;

    /**
     * Cleared by pause and set by resume; while false, canCancelNewRequest turns away every
     * preload.
     */
    private boolean bActive = true;

    /**
     * Epoch seconds of the last FAN load, or -1 when nothing valid is held. Only the FAN listeners
     * set it, so DFP ads never count as expired.
     */
    private long mValidCounter = -1;

    boolean bShowed = false;

    /**
     * True from resetReloadTimer until the reload runnable fires or cancelReloadTimer runs; while
     * set, outside preload calls are ignored so they do not race the pending retry.
     */
    private boolean mReloadTimerOn = false;

    // true unless the whole view is visible on screen
    public boolean isCover() {
        Rect globalRect = new Rect();
        boolean globalF = getGlobalVisibleRect(globalRect);
        if(globalF && globalRect.width()>=getMeasuredWidth() && globalRect.height() >= getMeasuredHeight() ) {
            // globalF is true on this path, so this returns false: the whole measured area is on
            // screen.
            return !globalF;
        }
        return true;
    }

    /**
     * Reports expiry only for the two FAN vendors, and only when a load timestamp exists that has
     * aged past AD_VALID_INTERVAL.
     */
    public boolean isAdExpired() {
        int adVendor = getAdVendor();
        if(adVendor==AdVendor.AD_VENDOR_FAN || adVendor ==AdVendor.AD_VENDOR_FAN_NATIVE) {
            if(mValidCounter>0 && !isAdVaild()) {
                return true;
            }

        }
        return false;
    }

    private void updateAdValidCounter() {
        mValidCounter = System.currentTimeMillis()/1000;
    }

    private void resetAdVaildCounter() {
        mValidCounter = -1;
    }

    private boolean isAdVaild() {
        //设定广告的有效期为30min,如果广告超过30min，则再次reload广告
        long now = System.currentTimeMillis()/1000;
        // Example: loaded at 1000 s, checked at 2799 s gives 1799 < 1800, still valid; at 2800 s
        // the difference is 1800 and the ad is treated as expired.
        if(mValidCounter>0 && now - mValidCounter<AD_VALID_INTERVAL) {
            return true;
        }
        return false;
    }

    public void pause() {
        // Flag is cleared first, so any preload triggered while paused is dropped by
        // canCancelNewRequest.
        bActive = false;

        AdsLog.d(mContext, TAG, "Ad_"+(getIndex()+1)+" <-pause->");

        if(getAdVendor() == AdVendor.AD_VENDOR_DFP) {
            if(publisherAdView!=null) {
                publisherAdView.pause();
            }
        }
    }

    public void resume() {
        // Must be set before the preload below, since canCancelNewRequest rejects requests while
        // inactive.
        bActive = true;
        AdsLog.d(mContext, TAG, "Ad_"+(getIndex()+1)+" <-resume->");

        if(getAdVendor() == AdVendor.AD_VENDOR_DFP) {
            if(publisherAdView!=null) {
                publisherAdView.resume();
            }
        }

        // Reloads when nothing is loaded or the FAN ad is stale. Resetting first clears isLoad and
        // the timestamp, so the "already loaded" check in canCancelNewRequest no longer blocks the
        // reload.
        if(!isLoad() || isAdExpired()) {
            if(isAdExpired()) {
                resetLoadedStatus();
                AdsLog.e(mContext, TAG, "Ad_"+(getIndex()+1)+" is expired,reload again...Ad Unit id = "+getAdUnitId());
            }
            preload();
        }

    }

    /**
     * Forgets the current ad so the next preload is allowed to run.
     */
    public void resetLoadedStatus() {
        isLoad = false;
        resetAdVaildCounter();
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * Returns true when a new request should be skipped. Checks run in order: an ad is loaded and
     * fresh, a request is in flight, a retry is pending, or the view is paused.
     */
    private boolean canCancelNewRequest() {
        if (isLoad() && !isAdExpired()) {
            AdsLog.d(mContext, TAG, "Ad_"+(getIndex()+1)+" already loaded,will cancel new request.Ad Unit id =" + getAdUnitId());
            return true;
        }

        if (loadingCounter > 0) {
            AdsLog.d(mContext, TAG, "Ad_"+(getIndex()+1)+" is loading,will cancel new request.Ad Unit id =" + getAdUnitId());
            return true;
        }

        if(mReloadTimerOn) {
            AdsLog.d(mContext, TAG, "Ad_"+(getIndex()+1)+"'s self-reload mechanism is running, will cancel new request,Ad Unit id ="+getAdUnitId() );
            return true;
        }

        if(!isActive()) {
            AdsLog.d(mContext, TAG, "Ad_"+(getIndex()+1)+" is paused, will cancel new request,Ad Unit id ="+getAdUnitId() );
            return true;
        }

        return false;
    }

    public List<SingleRect> getSingleRectContainer() {
        return mSingleRectContainer;
    }

    public void setSingleRectContainer(List<SingleRect> container) {
        this.mSingleRectContainer = container;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String mAdUnitId) {
        this.mAdUnitId = mAdUnitId;
    }

    public int getAdVendor() {
        return mAdVendor;
    }

    public void setAdVendor(int mAdVendor) {
        this.mAdVendor = mAdVendor;
    }

    public FrameLayout getAdViewParent() {
        return mAdViewParent;
    }

    public void setAdViewParent(FrameLayout mAdViewParent) {
        this.mAdViewParent = mAdViewParent;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Builds the DFP view at a fixed 300x250 size with the application context, attaches the
     * shared DFP listener, and places it inside adContainer rather than directly in this layout.
     */
    protected void initDfpRect() {
        publisherAdView = new PublisherAdView(mContext.getApplicationContext());

        publisherAdView.setAdSizes(new AdSize(300,250));

        publisherAdView.setAdUnitId(mAdUnitId);

        publisherAdView.setAdListener(dfpAdListener);

        initAdContainer();

        if(adContainer!=null) {
            adContainer.addView(publisherAdView);
        }
    }

    protected void initFanRect() {

        com.facebook.ads.AdSize size = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;

        // Destroys any earlier FAN banner before replacing it, so two views never share this
        // layout.
        if(fanAdView!=null) {
            fanAdView.destroy();
        }

        fanAdView = new AdView(mContext,getAdUnitId(),size);

        fanAdView.setAdListener(new FANAdListener());

        // The FAN banner is added directly to this RelativeLayout, not to adContainer.
        addView(fanAdView);

    }

    /**
     * Creates the fixed-size child container once; later calls return early, so the DFP and native
     * paths can both call it safely.
     */
    private void initAdContainer() {
        if(adContainer!=null) {
            return;
        }
        final LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        adContainer = new LinearLayout(mContext);

        adContainer.setLayoutParams(bannerLayoutParams);

        int height = 250;
        int width = 300;
        // Converts 300x250 dp to pixels for this screen, e.g. at density 2.0 the container becomes
        // 600x500 px.
        height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                height, mContext.getResources().getDisplayMetrics());
        width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                width, mContext.getResources().getDisplayMetrics());
        adContainer.getLayoutParams().width = width;
        adContainer.getLayoutParams().height = height;

        addView(adContainer);
    }

    private void initFanNativeRectAd() {
        initAdContainer();
    }

    /**
     * Creates the vendor-specific view for the current vendor code; an unknown code creates
     * nothing.
     */
    protected void initRect() {

        switch (getAdVendor()) {
            case AdVendor.AD_VENDOR_DFP:
                initDfpRect();
                break;

            case AdVendor.AD_VENDOR_FAN:
                initFanRect();
                break;

            case AdVendor.AD_VENDOR_FAN_NATIVE:
                initFanNativeRectAd();
                break;
        }

    }

    public boolean isLoad() {
        return isLoad;
    }

    public boolean isShowed() {
        return bShowed;
    }

    public void setShowed(boolean showed) {
        this.bShowed = showed;
    }

    /**
     * Synchronized entry point for loading. It returns early when canCancelNewRequest says so,
     * otherwise dispatches on the vendor code; an unknown code sends no request.
     */
    public synchronized void preload() {
        if(canCancelNewRequest()) {
            return;
        }

        AdsLog.d(mContext, TAG, "sending a request to load Ad.....Ad Unit id =" + getAdUnitId());

        switch (getAdVendor()) {
            case AdVendor.AD_VENDOR_DFP:
                dfpRectPreload();
                break;

            case AdVendor.AD_VENDOR_FAN:
                fanRectPreload();
                break;

            case AdVendor.AD_VENDOR_FAN_NATIVE:
                fanNativeRectPreload();
                break;
        }
    }

    /**
     * Creates the DFP view on first use. The counter is raised before loadAd so overlapping
     * preloads see a request in flight; if loadAd throws, the count is undone and the listener
     * gets NETWORK_INVALID_STATE.
     */
    private void dfpRectPreload() {
        if (publisherAdView == null) {
            initDfpRect();
        }
        loadingCounter++;
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        try {
            publisherAdView.loadAd(adRequest);
            AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        } catch (Exception e) {
            loadingCounter--;
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeRectAds,AdsErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    private void fanRectPreload() {
        if(fanAdView==null) {
            initFanRect();
        }

        // Clears the loaded flag before requesting a new banner, so the old ad is not reported as
        // ready while the new one loads.
        isLoad = false;

        loadingCounter++;

        try {
            fanAdView.loadAd();
            AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        } catch (Exception e) {
            loadingCounter--;
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeRectAds,AdsErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    /**
     * Makes a new NativeAd for every request. Its listener compares the callback's ad to
     * fanNativeAd, so results from an earlier request are not rendered.
     */
    private void fanNativeRectPreload() {
        initFanNativeRectAd();
        loadingCounter++;

        fanNativeAd = new NativeAd(mContext.getApplicationContext(),getAdUnitId());

        fanNativeAd.setAdListener(generateFANNativeAdsListener());

        fanNativeAd.loadAd();
    }

    public MkMultipleRects getManager() {
        return manager;
    }

    public void setManager(MkMultipleRects manager) {
        this.manager = manager;
    }

    /**
     * Both the view and mContext use the application context. The reload handler is built here
     * because the failure paths rely on it to schedule retries.
     */
    protected SingleRect(@NonNull  Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        initReloadHandler();
    }

    /**
     * Detaches this view from whatever parent holds it, so it can be added to another container.
     */
    public synchronized void removeFromParent() {
        if(getParent()!=null) {
            Log.d(TAG, "Rect mParent = " + getParent());
            ((ViewGroup)getParent()).removeView(SingleRect.this);
        }
    }

    // call this method to set the values with units in pixels
    private boolean setMargins (View v, int l, int t, int r, int b) {
        // Returns false when the view has no layout params or they do not support margins, so the
        // caller must supply its own.
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
            return true;
        }

        return false;
    }

    /**
     * Refuses a null parent or an expired ad. y is the horizontal gap in dp, with 20 used when it
     * is zero or negative; half goes on each side and 10 px above and below. Example: y=0 becomes
     * 20 dp, which is 40 px at density 2.0, giving 20 px left and right.
     */
    public synchronized boolean showIn(ViewGroup parent,int y) {
        if(parent ==null || isAdExpired()) {
            return false;
        }

        // Marked as shown before attaching, which lets the MSG_REFRESH branch reload this ad.
        bShowed = true;
        y = y<=0?20:y;
        y = (int)AdsTools.convertDpToPixel(y);
        boolean bSet = setMargins(this,y/2, 10,y/2,10);

        if(bSet) {
            parent.addView(SingleRect.this);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(y/2,10, y/2,10);
            parent.addView(SingleRect.this,layoutParams);
            requestLayout();
        }

        return true;
    }


    /**
     * Stops both timers, destroys every vendor object, removes pending handler work and drops the
     * listener. After this resetReloadTimer has no handler to post to.
     */
    public synchronized void destory() {
        cancelReloadTimer();
        cancelRefreshTimer();

        if(publisherAdView!=null) {
            publisherAdView.destroy();
            publisherAdView = null;
        }

        if(fanAdView!=null) {
            fanAdView.destroy();
            fanAdView = null;
        }

        if(fanNativeAd!=null) {
            fanNativeAd.destroy();
            fanNativeAd = null;
        }

        if(mReloadHandler!=null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }

        adsListener = null;
    }


    /**
     * Listener for one native request. Both callbacks lower loadingCounter with a floor of zero.
     * Failure reports NETWORK_NO_FILL, destroys the native ad and schedules a retry after
     * mReloadInterval.
     */
    private AdListener generateFANNativeAdsListener() {
        return new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                loadingCounter--;

                if(loadingCounter<0) {
                    loadingCounter = 0;
                }

                AdsLog.d(mContext, TAG, "FAN Rect ad failed to load.Ad Unit id = "+getAdUnitId()+"\n "+error.getErrorMessage());

                if (adsListener !=null) {
                    adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_NO_FILL);
                }

                if (fanNativeAd != null) {
                    fanNativeAd.destroy();
                    fanNativeAd = null;
                }

                resetReloadTimer(mReloadInterval);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The counter is lowered before the identity check, so a stale callback still ends
                // its own request.
                loadingCounter--;
                if(loadingCounter<0) {
                    loadingCounter = 0;
                }

                // Ignores callbacks for a native ad that has since been replaced or destroyed.
                if(fanNativeAd==null || fanNativeAd!=ad){
                    return;
                }

                inflateAd(fanNativeAd, adContainer, mContext);

                isLoad = true;

                // Stamps the load time so isAdExpired can age this ad out after AD_VALID_INTERVAL.
                updateAdValidCounter();

                AdsLog.i(mContext, TAG, "JavaLog  onRectLoaded.Ad Unit id = "+getAdUnitId());

                if(adsListener !=null) {
                    adsListener.onAdsLoaded(AdType.AdTypeRectAds);
                }

                AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
            }
        };
    }

    /**
     * Renders the native ad into adContainer and returns quietly if the ad or container is null.
     * The container is emptied and the ad unregistered first, so a re-render does not leave stale
     * views or click bindings.
     */
    private void inflateAd(NativeAd nativeAd, ViewGroup adContainer, Context context) {
        if(nativeAd== null) {
            return;
        }

        if(adContainer == null) {
            return;
        }

        adContainer.removeAllViews();

        nativeAd.unregisterView();

        // Create native UI using the ad metadata.
        LinearLayout adUI = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.native_ad_layout,adContainer,false);

        AdsLog.d(mContext, TAG, "FAN NATIVE:child = "+adContainer.getChildCount());

        adContainer.addView(adUI);

        ImageView nativeAdIcon = (ImageView) adUI.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adUI.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adUI.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adUI.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adUI.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) adUI.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Download and display the cover image.
        nativeAdMedia.setNativeAd(nativeAd);


        // Add the AdOptionsView
        LinearLayout adChoicesContainer = (LinearLayout)adUI.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the CTA button, icon, body and title to listen for clicks.
        List<View> clickableViews = Arrays.asList(new View[]{nativeAdCallToAction, nativeAdIcon, nativeAdBody, nativeAdTitle});
        // Only the call-to-action, icon, body and title views are made clickable.
        nativeAd.registerViewForInteraction(adUI,clickableViews);

    }

    /**
     * Stops any pending retry and drops the handler reference, then clears the retry flag so new
     * preloads are no longer blocked by it.
     */
    public synchronized void cancelReloadTimer() {
        if (mReloadTimer != null) {
            mReloadTimer.purge();
            mReloadTimer.cancel();
            mReloadTimer = null;
        }

        if(mReloadHandler!=null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }

        mReloadTimerOn = false;
    }

    /**
     * Replaces any queued retry with one after ms milliseconds when the handler exists. The flag
     * is set to true, so canCancelNewRequest turns away other preloads until the runnable clears
     * it.
     */
    protected synchronized void resetReloadTimer(int ms) {
        if(mReloadHandler!=null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler.postDelayed(mReloadRunable,ms);
        }

        mReloadTimerOn = true;
    }

    private void initReloadHandler() {
        if(mReloadHandler==null) {
            // Runs on the main looper, so preloads started from the refresh Timer thread happen on
            // the UI thread.
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == AdsMsg.MSG_RELOAD_RECT ){
                        preload();
                    } else if(msg.what == MSG_REFRESH ) {
                        // Refreshes only shown ads. Clearing the loaded status first stops
                        // canCancelNewRequest from skipping the load, and rescheduling keeps the
                        // refresh running every mRefreshInterval.
                        if(isShowed()) {
                            resetLoadedStatus();
                            preload();
                            resetRefreshTimer(mRefreshInterval);
                        }
                    }
                }
            };
        }

        if(mReloadRunable==null) {
            mReloadRunable = new Runnable() {
                @Override
                public void run() {
                    // The flag must be cleared before the message is sent, or the preload it
                    // triggers would be rejected as a pending retry.
                    mReloadTimerOn = false;
                    mReloadHandler.sendEmptyMessage(AdsMsg.MSG_RELOAD_RECT);
                }
            };
        }
    }

    protected synchronized void cancelRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * Cancels any earlier refresh first, so at most one is queued. The TimerTask runs on the
     * Timer's own thread and only posts MSG_REFRESH, leaving the work to the main-thread handler.
     * Example: ms=10000 logs "after 10 s".
     */
    protected synchronized void resetRefreshTimer(int ms) {
        cancelRefreshTimer();

        AdsLog.d(mContext, TAG, "will try to refresh the ad after "+ms/1000 +" s,ad id = "+getAdUnitId());

        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(mReloadHandler!=null) {
                    mReloadHandler.sendEmptyMessage(MSG_REFRESH);
                }
            }
        }, ms);
    }

    /**
     * Depth-first search of parentView's subtree for targetView by reference. Any non-ViewGroup or
     * null argument ends that branch with false.
     */
    private boolean isContainedView(View parentView,View targetView) {
        boolean ret = false;
        if(parentView==null || targetView==null) {
            return false;
        }

        if (parentView instanceof ViewGroup) {
            final int count = ((ViewGroup) parentView).getChildCount();
            View child = null;
            for (int i = 0; i < count; i++) {
                child = ((ViewGroup) parentView).getChildAt(i);
                if(child ==targetView) {
                    return true;
                } else {
                    ret = isContainedView(child,targetView);
                    if(ret) {
                        return true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * When this ad sits anywhere inside a recycled holder's item view, it is detached so it can be
     * shown in another row.
     */
    public void handleRecycle(RecyclerView.ViewHolder holder) {
        if(holder==null) {
            return;
        }
        boolean contained = isContainedView(holder.itemView,this);
        if(contained) {
            AdsLog.d(mContext, TAG, "Ad_"+(getIndex()+1)+" Recycled in RecyclerView,remove from parent,ad id = "+getAdUnitId());
            removeFromParent();
        }
    }

    /**
     * DFP callbacks. A load sets isLoad but no timestamp, so DFP ads never expire through
     * isAdExpired. Failure reports NETWORK_NO_FILL and schedules a retry after mReloadInterval.
     */
    private class DFPAdListener extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loadingCounter--;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }

            isLoad = true;

            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());

            AdsLog.i(mContext, TAG, "JavaLog RectLoaded.Ad Unit id = "+getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeRectAds);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            loadingCounter--;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }

            AdsLog.d(mContext, TAG, "DFP Rect ad failed to load.Ad Unit id = "+getAdUnitId());

            if (adsListener !=null) {
                adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_NO_FILL);
            }

            resetReloadTimer(mReloadInterval);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            AdsLog.i(mContext, TAG, "JavaLog RectExpanded. Ad Unit id = "+getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsExpanded(AdType.AdTypeRectAds);
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the app after a tap is counted as the click event for DFP.
            super.onAdLeftApplication();

            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (adsListener != null) {
                adsListener.onAdsCollapsed(AdType.AdTypeRectAds);
            }
        }
    }

    /**
     * FAN banner callbacks. They mirror the DFP listener, except that a load also stamps
     * mValidCounter so the banner expires after AD_VALID_INTERVAL.
     */
    private class FANAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError error) {
            loadingCounter--;

            if(loadingCounter<0) {
                loadingCounter = 0;
            }

            AdsLog.d(mContext, TAG, "FAN Rect ad failed to load.Ad Unit id = "+getAdUnitId()+"\n "+error.getErrorMessage());

            if (adsListener !=null) {
                adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_NO_FILL);
            }

            resetReloadTimer(mReloadInterval);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loadingCounter--;
            if(loadingCounter<0) {
                loadingCounter = 0;
            }

            isLoad = true;

            updateAdValidCounter();

            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());

            AdsLog.i(mContext, TAG, "JavaLog  onRectLoaded.Ad Unit id = "+getAdUnitId());

            if(adsListener !=null) {
                adsListener.onAdsLoaded(AdType.AdTypeRectAds);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Creates the SingleRect in its constructor, and each setter writes straight to that instance.
     * build returns the same object on every call, not a copy.
     */
    public static class Builder {
        private SingleRect rect;

        public Builder(Context context) {
            rect =  new SingleRect(context);
        }

        public Builder setManager(MkMultipleRects manager) {
            rect.setManager(manager);
            return this;
        }

        public Builder setAdVendor(int adVendor) {
            rect.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdUnitId(String id) {
            rect.setAdUnitId(id);
            return this;
        }

        public Builder setAdListener(AdsListener listener) {
            rect.setAdsListener(listener);
            return this;
        }

        public Builder setAdViewParent(FrameLayout parent ) {
            rect.setAdViewParent(parent);
            return this;
        }

        public Builder setContainer(List<SingleRect> container) {
            rect.setSingleRectContainer(container);
            return this;
        }

        public Builder setIndex(int index) {
            rect.setIndex(index);
            return this;
        }

        public SingleRect build() {
            Log.d(TAG,"this \uff1d "+rect);
            return rect;
        }
    }
}
