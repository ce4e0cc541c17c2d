/*
 * Shows one banner slot that rotates among several ad units, one for each vendor-prefixed entry in
 * the app's meta-data. On first use, preload builds a SingleBanner per entry and preloads them
 * all. show attaches a shared FrameLayout to adViewContainer and starts the rotation loop. In that
 * loop a one-shot Timer posts MSG_CHECK_TURN to a main-looper Handler every mTurnInterval seconds;
 * the handler brings the next ready banner to the top, reloads expired ones and schedules the next
 * turn. remove stops the loop and pauses the banners, while destory tears everything down and
 * clears the singleton.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MkMultipleBanners extends BaseBanner implements BaseBanner.BannerViewLifecycleCallback
{
    private static String TAG = "MkMultipleBanners";
    /**
     * Created lazily by getInstance and cleared in destory, so the next getInstance call after a
     * teardown builds a fresh instance.
     */
    private static MkMultipleBanners instance = null;
    private FrameLayout mAdviewsParent;
    /**
     * Banners in rotation order. The list is shared with each SingleBanner through the builder,
     * and its lock guards showAdAtTop.
     */
    private List<SingleBanner> mContainer = new ArrayList<>();
    private Timer mCheckTurnTimer;
    private Handler mHandler;
    /**
     * Seconds of rotation elapsed, advanced by mTurnInterval on each timer fire; zero means no
     * turn has run yet.
     */
    private long mTimeCounter = 0l;
    /**
     * Rotation period in seconds; it is multiplied by 1000 when the Timer is scheduled.
     */
    private int mTurnInterval = 15;
    private final int MSG_CHECK_TURN = 0x20000;
    /**
     * Container index of the banner currently on top, or -1 before any banner has been shown.
     */
    private int mLastBannerIndex = -1;
    /**
     * Set when a rotation start found no banner view in the parent; handleAutoShow uses it to
     * restart the rotation once.
     */
    private boolean needAutoShow = false;
    private boolean bInited = false;
    private Context mContext;

    /**
     * Builds the parent view and the main-thread handler before registering for activity lifecycle
     * callbacks; the ad units themselves are not read until preload.
     */
    protected MkMultipleBanners(Context context)
    {
        super(context);
        this.mContext = context;
        initBanner();
        setBannerViewLifecycleCallback(this);
    }

    /**
     * Not synchronized. The context of the first caller is kept, and contexts passed on later
     * calls are ignored.
     */
    public static MkMultipleBanners getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MkMultipleBanners(context);
        }
        return instance;
    }

    /**
     * Sizes the parent at 320x50 dp on phones, or at the tablet size from AdsTools, converted to
     * pixels and anchored bottom-centre. If the tablet size is null the method returns early and
     * mAdviewsParent stays null, so show, setLayout and the rotation do nothing.
     */
    private void creatAdsViewParent()
    {
        int defaultAdsWidth = 320;
        int defaultAdsHeight = 50;

        if (AdsTools.isTablet(context))
        {
            int size[] = AdsTools.getAdjustBannerSize4Tablet(context);
            if (size == null)
            {
                Log.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }

            defaultAdsWidth = size[0];
            defaultAdsHeight = size[1];
        }

        float fAdsWidth = AdsTools.convertDpToPixel(defaultAdsWidth);
        float fAdsHeight = AdsTools.convertDpToPixel(defaultAdsHeight);

        mAdviewsParent = new FrameLayout(context);
        adViewLayoutParams = new FrameLayout.LayoutParams((int) fAdsWidth, (int) fAdsHeight, Gravity.BOTTOM | Gravity.CENTER);
        mAdviewsParent.setLayoutParams(adViewLayoutParams);
    }

    private int getAdsCount()
    {
        return mContainer.size();
    }

    private void initBannerIds()
    {
        getAdsCount();

        String pads = "Pad Banner";
        String phones = "Phone Banner";
        // Ad units come as a comma-separated list from the meta-data value under a device-specific
        // key.
        String metaDataKey = AdsTools.isTablet(context) ? pads : phones;


        String metaData = AdsTools.getMetaData(context, metaDataKey);
        if (metaData != null)
        {
            String[] adUnits = metaData.split(",");
            if (adUnits == null)
            {
                return;
            }

            // Blank items are skipped, and each banner's index is the container size at build
            // time, so indexes match list positions; for example "DFP-a, FAN-b" yields banners 0
            // and 1.
            for (int i = 0; i < adUnits.length; i++)
            {
                String adUnit = adUnits[i].trim();
                AdsLog.d(mContext, TAG, "adunit [" + i + "] = " + adUnit);
                if (!TextUtils.isEmpty(adUnit))
                {
                    AdUnitEntry entry = new AdUnitEntry(adUnit);
                    // Each banner gets the shared container and parent view, plus whatever
                    // listener is current at this moment.
                    SingleBanner singleAds = new SingleBanner.Builder((Activity) context).setManager(this).setAdListener(adsListener).setAdVendor(entry.getVendor()).setAdUnitId(entry.getAdUnitId()).setContainer(mContainer).setAdViewParent(mAdviewsParent).setIndex(mContainer.size()).build();
                    if (mContainer != null&&!mContainer.contains(singleAds))
                    {
                        mContainer.add(singleAds);
                    }
                }

            }


        }
    }

    @Override
    public void setAdsListener(AdsListener mAdsListener)
    {
        super.setAdsListener(mAdsListener);
        // Banners built later pick up adsListener in initBannerIds, so only the existing ones need
        // updating here.
        if (mContainer != null && !mContainer.isEmpty())
        {
            for (SingleBanner banner : mContainer)
            {
                banner.setAdsListener(mAdsListener);
            }
        }
    }

    @Override
    protected void initBanner()
    {
        if (mAdviewsParent == null)
        {
            creatAdsViewParent();
        }
        initHandler();
    }

    @Override
    public boolean isLoad()
    {
        // Ready if any banner is loaded and not expired, otherwise falls back to the base class
        // state.
        boolean canShow = false;
        if (mContainer != null && !mContainer.isEmpty())
        {
            for (SingleBanner singleAd : mContainer)
            {
                if (singleAd.isLoad() && !singleAd.isAdExpired())
                {
                    canShow = true;
                    break;
                }
            }
        }

        return canShow || super.isLoad();
    }

    @Override
    public void preload()
    {
        // Ad units are read only once; later calls just preload every banner again.
        if (!bInited)
        {
            initBannerIds();
            bInited = true;
        }
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Preloading runs on the UI thread, and the cast requires context to be an
                // Activity.
                if (mContainer != null && !mContainer.isEmpty())
                {
                    for (SingleBanner singleAd : mContainer)
                    {
                        singleAd.preload();
                    }
                }
            }
        });
    }

    @Override
    public synchronized void show()
    {
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isDebug)
                {
                    Log.i(TAG, "JavaLog show Banner Ads.");
                }

                // First show: the parent is not attached yet, so it is added with the latest
                // layout params and the rotation starts. This runnable already runs on the UI
                // thread, so the nested runOnUiThread executes at once, before onAdsExpanded is
                // sent.
                if (mAdviewsParent != null && mAdviewsParent.getParent() == null && context != null)
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mAdviewsParent.setLayoutParams(adViewLayoutParams);
                            mAdviewsParent.setVisibility(View.VISIBLE);

                            adViewContainer.addView(mAdviewsParent);
                            startCheckTurns();
                            for (SingleBanner singleAd : mContainer)
                            {
                                // Banners that are not active are resumed, for example after
                                // remove has paused them.
                                if (!singleAd.isActive())
                                {
                                    singleAd.resume();
                                }
                            }
                        }
                    });
                    if (adsListener != null)
                    {
                        adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                    }
                } else if (mAdviewsParent != null && context != null)
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The parent is already attached, so it is only made visible again.
                            mAdviewsParent.setVisibility(View.VISIBLE);
                            if (adsListener != null)
                            {
                                adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                            }
                            // The rotation restarts only if remove or destory has cancelled the
                            // timer.
                            if (mCheckTurnTimer == null)
                            {
                                startCheckTurns();
                            }
                            for (SingleBanner singleAd : mContainer)
                            {
                                if (!singleAd.isActive())
                                {
                                    singleAd.resume();
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    public void destory()
    {
        // The timer is cancelled first so that no turn message is posted to a handler that is
        // about to be cleared.
        cancelTurnsTimer();
        remove();
        if (mContainer != null && !mContainer.isEmpty())
        {
            for (SingleBanner singleAd : mContainer)
            {
                singleAd.destory();
            }
            mContainer.clear();
        }

        if (mHandler != null)
        {
            // Drops any pending turn messages so that no rotation step runs after teardown.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        instance = null;
    }

    @Override
    public void remove()
    {
        if (isDebug)
        {
            Log.i(TAG, "JavaLog remove Banner Ads.");
        }
        synchronized (this)
        {
            // Only an attached parent is detached. Pausing the banners, removing the view and
            // firing onAdsCollapsed all happen in the same UI-thread step.
            if (mAdviewsParent != null && mAdviewsParent.getParent() != null && context != null)
            {
                ((Activity) context).runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        cancelTurnsTimer();
                        for (SingleBanner singleAd : mContainer)
                        {
                            singleAd.pause();
                        }

                        adViewContainer.removeView(mAdviewsParent);
                        if (MkMultipleBanners.super.adsListener != null)
                        {
                            MkMultipleBanners.super.adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setLayout(FrameLayout.LayoutParams mLayoutParam)
    {
        if (context instanceof Activity && mLayoutParam != null)
        {
            // Stored even when the parent is absent, and applied again by show on the next attach.
            adViewLayoutParams = mLayoutParam;
            ((Activity) context).runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (mAdviewsParent != null)
                    {
                        mAdviewsParent.setLayoutParams(adViewLayoutParams);
                    }
                }
            });
        }
    }

    @Override
    public View getAdView()
    {
        return mAdviewsParent;
    }

    private void initHandler()
    {
        if (mHandler == null)
        {
            // Bound to the main looper, so turn messages from the Timer thread are handled on the
            // UI thread.
            mHandler = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    switch (msg.what)
                    {
                        case MSG_CHECK_TURN:
                            // Each turn shows the next banner, then startCheckTurns schedules the
                            // following one; this is what keeps the one-shot Timer repeating.
                            long curIndex = (Long) msg.obj;
                            showAdAtTop(curIndex);
                            startCheckTurns();
                            break;
                    }
                }
            };
        }
    }

    /**
     * The next banner is chosen from mLastBannerIndex. With -1, getNextBanner returns null and the
     * turn does nothing, which leaves startCheckTurns to pick a first banner.
     */
    private void showAdAtTop(long checkIndex)
    {
        synchronized (mContainer)
        {
            if (mContainer != null && !mContainer.isEmpty())
            {
                SingleBanner nextBanner = getNextBanner(mLastBannerIndex);
                if (nextBanner != null && nextBanner.isActive())
                {
                    AdsLog.d(mContext, TAG, "15s-turns to show,ad unit = " + nextBanner.getAdUnitId());
                    if (mLastBannerIndex > -1)
                    {
                        SingleBanner preBanner = mContainer.get(mLastBannerIndex);
                        // The previous banner is taken out of the parent only when a different one
                        // replaces it. If getNextBanner fell back to the same banner, it stays.
                        if (preBanner != null && nextBanner.getIndex() != preBanner.getIndex())
                        {
                            preBanner.removeFromParent();
                        }
                    }
                    nextBanner.showAtTop();
                    mLastBannerIndex = nextBanner.getIndex();
                    // After each switch, loaded banners whose ad has expired are reloaded so that
                    // they can take a later turn.
                    handleExpiredAds();
                }
            }
        }
    }

    // Returns the first loaded, unexpired and active banner after curIndex (in turn), otherwise the one at curIndex.
    private SingleBanner getNextBanner(int curIndex)
    {
        if (curIndex < 0)
        {
            return null;
        }
        if (mContainer != null && !mContainer.isEmpty())
        {
            for (int i = 0; i < mContainer.size(); i++)
            {
                // Walks forward cyclically, starting just after curIndex; for example, with 3
                // banners and curIndex 1 it checks 2, 0 and then 1.
                SingleBanner next = mContainer.get((curIndex + 1 + i) % mContainer.size());
                if (next != null && next.isLoad() && !next.isAdExpired() && next.isActive())
                {
                    return next;
                }
            }
            // curIndex must be a valid position here; it comes from getIndex, which equals the
            // list position.
            return mContainer.get(curIndex);
        }
        return null;
    }

    private void handleExpiredAds()
    {
        if (mContainer != null && !mContainer.isEmpty())
        {
            for (int i = 0; i < mContainer.size(); i++)
            {
                SingleBanner expiredBanner = mContainer.get(i);
                // Only loaded, expired and active banners are reset and preloaded; inactive ones
                // are left alone.
                if (expiredBanner != null && expiredBanner.isLoad() && expiredBanner.isAdExpired() && expiredBanner.isActive())
                {
                    AdsLog.e(mContext, TAG, "Ad_" + (expiredBanner.getIndex() + 1) + " is expired,reload again...Ad Unit id = " + expiredBanner.getAdUnitId());
                    expiredBanner.resetLoadedStatus();
                    expiredBanner.preload();
                }
            }
        }
    }

    private synchronized void cancelTurnsTimer()
    {
        if (mCheckTurnTimer != null)
        {
            mCheckTurnTimer.purge();
            mCheckTurnTimer.cancel();
            // Nulling the field lets show tell that no rotation is scheduled.
            mCheckTurnTimer = null;
        }
    }

    protected synchronized void resetTurnsTimer(int checkInterval)
    {
        cancelTurnsTimer();
        // A new Timer is created for each turn. Its task runs once after checkInterval ms, and the
        // next turn is scheduled through the handler.
        mCheckTurnTimer = new Timer();
        mCheckTurnTimer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                // For example, after the first fire mTimeCounter is 15, and with two banners obj
                // is 15/15 % 2 = 1. The value is boxed as a Long, which matches the cast in
                // handleMessage.
                mTimeCounter += mTurnInterval;
                Message mCheckTurnMsg = Message.obtain();
                mCheckTurnMsg.what = MSG_CHECK_TURN;
                mCheckTurnMsg.obj = mTimeCounter / mTurnInterval % getAdsCount();
                mHandler.sendMessage(mCheckTurnMsg);
            }
        }, checkInterval);

    }

    private void startCheckTurns()
    {
        if (mHandler != null && mAdviewsParent != null)
        {
            // Before any turn, or while nothing has been shown, the first loaded and active banner
            // in list order goes on top, with no expiry check.
            if (mTimeCounter == 0 || mLastBannerIndex < 0)
            {
                if (mContainer != null && !mContainer.isEmpty())
                {
                    for (SingleBanner next : mContainer)
                    {
                        if (next.isLoad() && next.isActive())
                        {
                            AdsLog.d(mContext, TAG, "First shown ad's index = " + (next.getIndex() + 1));
                            next.showAtTop();
                            mLastBannerIndex = next.getIndex();
                            break;
                        }
                    }
                }
            }

            // Nothing shown yet: wait until a banner loads and calls handleAutoShow()
            if (mAdviewsParent.getChildCount() == 0)
            {
                needAutoShow = true;
                return;
            }

            // The next turn comes in mTurnInterval seconds, 15000 ms by default.
            resetTurnsTimer(mTurnInterval * 1000);
        }
    }

    public synchronized void handleAutoShow()
    {
        // The flag is cleared before the restart, so one pending request triggers only one
        // restart.
        if (needAutoShow)
        {
            AdsLog.d(mContext, TAG, "since banner was loaded after some exceptions,handleAutoShow() was called");
            needAutoShow = false;
            startCheckTurns();
        }

    }

    @Override
    public void onBannerViewPause(Activity context)
    {
        // Activity pause and resume are forwarded to every banner, whether or not the parent is
        // attached.
        if (mContainer != null && !mContainer.isEmpty())
        {
            for (SingleBanner singleBanner : mContainer)
            {
                singleBanner.pause();
            }
        }
    }

    @Override
    public void onBannerViewResume(Activity context)
    {
        if (mContainer != null && !mContainer.isEmpty())
        {
            for (SingleBanner singleBanner : mContainer)
            {
                singleBanner.resume();
            }
        }
    }

    /**
     * Nothing is done here on activity destroy; teardown happens only through destory.
     */
    @Override
    public void onBannerViewDestory(Activity context)
    {

    }
}
