/*
 * Builds one rectangle ad slot (SingleRect) for each non-empty id in a comma-separated metadata
 * list and presents the set as a single BaseRect. preload runs initBanner once on the UI thread,
 * which creates the slots, a main-looper handler and a one-shot Timer. Each time the Timer fires,
 * the handler reloads every slot and schedules the Timer again, so the refresh repeats every
 * mRefreshInterval ms. showAdIn places up to maxCounts slots into a parent and records them in
 * mShowingRects, which the refresh uses to force showing slots to reload. The object is a
 * singleton, and destory tears it down and clears the instance.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseRect;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MkMultipleRects extends BaseRect implements BaseRect.RectViewLifecycleCallback {

    /**
     * Created on the first getInstance call and set back to null by destory, so the next
     * getInstance after a teardown builds a fresh object.
     */
    private static MkMultipleRects instance;
    private static String TAG = "MkMultipleRects";

    /**
     * Holds one slot per usable ad id, in metadata order; each slot's index is the container size
     * at the moment it was built.
     */
    private List<SingleRect> mContainer = new ArrayList<>();

    private long mTimeCounter = 0L;

    private int mTurnInterval = 15;

    private Handler mHandler;

    private Timer mCheckTurnTimer;
    private static final int MSG_REFRESH = 0x20001;

    private final int MSG_CHECK_VISIABLE = 0x20000;

    /**
     * Stays -1 until getAdView finds a loaded slot, then holds the index of the slot it last
     * returned.
     */
    private int mLastRectIndex = -1;

    private boolean needAutoShow = false;

    ViewGroup mCurrentParent = null;

    private Context mContext;

    /**
     * Metadata lookups and logs use the application context, but the base keeps the context passed
     * in, and preload casts that to Activity, so callers must pass an Activity. Registering itself
     * as the lifecycle callback lets pause and resume reach every slot.
     */
    protected MkMultipleRects(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        setRectViewLifecycleCallback(this);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored until destory clears the
     * instance.
     */
    public static MkMultipleRects getInstance(Context context){
        if(instance == null){
            instance = new MkMultipleRects(context);
        }
        return instance;
    }

    private boolean bInited = false;
    /**
     * Forwards the listener to slots that already exist; slots built later get the base listener
     * field in initRectIds.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.setAdsListener(adsListener);
            }
        }
    }

    /**
     * Guarded by bInited so repeated preload calls do not duplicate slots or timers. The handler
     * must exist before the timer starts, because the timer task posts through mReloadHandler.
     */
    @Override
    protected void initBanner() {
        if (!bInited) {
            initRectIds();
            initReloadHandler();
            resetRefreshTimer(mRefreshInterval);
            bInited = true;
        }
    }

    /**
     * SingleRect objects are Views (getAdViews casts them), so they are built and preloaded on the
     * UI thread.
     */
    @Override
    public void preload() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initBanner();

                if (mContainer != null && !mContainer.isEmpty()) {
                    for (SingleRect rect : mContainer) {
                        rect.preload();
                    }
                }
            }
        });
    }

    /**
     * Pending handler messages are dropped so that a queued refresh cannot preload slots that were
     * just destroyed.
     */
    @Override
    public void destory() {
        remove();
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.destory();
            }
            mContainer.clear();
        }
        cancelRefreshTimer();
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
        }
        MkMultipleRects.instance= null;
    }

    @Override
    public void remove() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect != null) {
                    rect.removeFromParent();
                }
            }
        }
    }

    @Override
    public void onRectViewDestory(Activity activity) {
    }

    @Override
    public void setLayout(FrameLayout.LayoutParams params) {
    }

    private int getAdsCount() {
        return mContainer.size();
    }

    /**
     * Tablets read "Pad Rect" and phones read "Phone Rect". Each entry is trimmed and blank
     * entries are skipped, so "x, ,y" yields two slots with indexes 0 and 1, while the log still
     * numbers the blank entry as 1.
     */
    private void initRectIds() {
        String adIdKey = "Phone Rect";
        if (AdsTools.isTablet(mContext)) {
            adIdKey = "Pad Rect";
        }

        String adIds = AdsTools.getMetaData(mContext, adIdKey);
        if (adIds != null) {
            String[] ids = adIds.split(",");
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    String adIdStr = ids[i].trim();
                    AdsLog.d(mContext, TAG, "adunit [" + i + "] = " + adIdStr);
                    if (!TextUtils.isEmpty(adIdStr)) {
                        AdUnitEntry adUnitEntry = new AdUnitEntry(adIdStr);

                        SingleRect rect = new SingleRect.Builder(mContext)
                                .setAdListener(adsListener)
                                .setAdVendor(adUnitEntry.getVendor())
                                .setAdUnitId(adUnitEntry.getAdUnitId())
                                .setIndex(mContainer.size()).build();

                        if (mContainer != null && !mContainer.contains(rect)) {
                            mContainer.add(rect);
                        }
                    }
                }
            }
        }
    }

    private List<SingleRect> mShowingRects = new ArrayList<>();

    private boolean isContainerListAviable() {
        return mContainer != null && !mContainer.isEmpty();
    }

    private boolean isContainedInList(List<SingleRect> list, SingleRect rect) {
        return list.contains(rect);
    }

    /**
     * Keeps the list free of duplicates and sorted by ascending slot index.
     */
    private void addToShowingList(SingleRect rect) {
        if (mShowingRects == null) {
            mShowingRects = new ArrayList<>();
        }
        if (!isContainedInList(mShowingRects, rect)) {
            mShowingRects.add(rect);
        }
        Collections.sort(mShowingRects, new Comparator<SingleRect>() {
            @Override
            public int compare(SingleRect lhs, SingleRect rhs) {
                return lhs.getIndex() > rhs.getIndex() ? 1 : -1;
            }
        });
    }

    private List<SingleRect> mPreviousItemShowedRects = new ArrayList<>();

    private void addToPreviousItemShowedList(SingleRect rect) {
        if (mPreviousItemShowedRects == null) {
            mPreviousItemShowedRects = new ArrayList<>();
        }
        if (!isContainedInList(mPreviousItemShowedRects, rect)) {
            mPreviousItemShowedRects.add(rect);
        }
        Collections.sort(mPreviousItemShowedRects, new Comparator<SingleRect>() {
            @Override
            public int compare(SingleRect lhs, SingleRect rhs) {
                return lhs.getIndex() > rhs.getIndex() ? 1 : -1;
            }
        });
    }

    /**
     * Counts only slots that are loaded and not expired.
     */
    private int getAvailableAdsCount() {
        int count = 0;
        for (int i = 0; i < mContainer.size(); i++) {
            SingleRect rect = mContainer.get(i);
            if (rect.isLoad() && !rect.isAdExpired()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Compares sizes only, not which slots are in the lists.
     */
    private boolean isAllAdsHasShowed() {
        return mShowingRects.size() == mContainer.size();
    }

    /**
     * Returns null rather than an empty list when no slot qualifies.
     */
    private List<SingleRect> getAvailableList() {
        List<SingleRect> availableList = null;
        for (int i = 0; i < mContainer.size(); i++) {
            SingleRect rect = mContainer.get(i);
            if (rect.isLoad() && !rect.isAdExpired()) {
                if (availableList == null) {
                    availableList = new ArrayList<>();
                }
                availableList.add(rect);
            }
        }
        return availableList;
    }

    /**
     * Fills up to maxCounts places in two passes: first with freshly loaded, unexpired slots, then
     * with slots that were shown earlier. For example, with maxCounts 2, slot 1 loaded, and slots
     * 0 and 2 shown before, the result is slot 1 followed by slot 0. A maxCounts of 0 or less
     * shows nothing.
     */
    @Override
    public synchronized void showAdIn(int maxCounts, final int showType, ViewGroup father) {
        if (!isContainerListAviable() || father == null) {
            return;
        }

        AdsLog.d(context, TAG, "-----------------showAdIn-----------------");

        List<SingleRect> adsListNeedToShow = new ArrayList<>();
        List<SingleRect> usedRects = new ArrayList<>();

        for (int i = 0; i < mContainer.size(); i++) {
            SingleRect rect = mContainer.get(i);
            // A chosen slot is marked shown and its loaded flag is cleared, so a later call does
            // not count it as fresh; it remains eligible through the second pass.
            if (rect.isLoad() && !rect.isAdExpired()) {
                if (adsListNeedToShow.size() < maxCounts) {
                    rect.setShowed(true);
                    rect.resetLoadedStatus();
                    rect.setShowed(true);
                    adsListNeedToShow.add(rect);
                    usedRects.add(rect);
                }
            }
        }

        // The second pass reuses slots already marked shown, including ones taken just above, and
        // skips any slot already in the list.
        for (int i = 0; i < mContainer.size(); i++) {
            SingleRect rect = mContainer.get(i);
            if (rect.isShowed()) {
                if (!isContainedInList(usedRects, rect) && adsListNeedToShow.size() < maxCounts) {
                    adsListNeedToShow.add(rect);
                    usedRects.add(rect);
                }
            }
        }

        if (!adsListNeedToShow.isEmpty()) {
            // The showing record is replaced only when something will be shown, so an empty result
            // keeps the previous record for the refresh handler.
            mShowingRects.clear();
            for (SingleRect rect : adsListNeedToShow) {
                AdsLog.d(context, TAG, "prepared Ad_" + (rect.getIndex() + 1) + " to show,ad id = " + rect.getAdUnitId());
                // An Android View can have only one parent, so each slot is detached before it is
                // added to father.
                rect.removeFromParent();
                rect.showIn(father, showType);
                addToShowingList(rect);
            }
        }
    }

    /**
     * On first use, starts from the first loaded slot, then asks getNextRect for the slot that
     * follows it.
     */
    @Override
    @Deprecated
    public View getAdView() {
        if (mLastRectIndex < 0) {
            mLastRectIndex = getInitIndex();
        }
        return getNextRect(mLastRectIndex);
    }

    /**
     * Walks the container circularly from lastRectId and returns the first other slot whose isLoad
     * is true; only isLoad is checked. With 3 slots and lastRectId 1, it checks slot 2, then slot
     * 0. If neither is loaded, it returns slot lastRectId itself, whatever its state. Any slot it
     * returns is detached and becomes mLastRectIndex.
     */
    @Deprecated
    private SingleRect getNextRect(int lastRectId) {
        if (lastRectId < 0) {
            return null;
        }

        if (mContainer != null && !mContainer.isEmpty()) {
            int temp = lastRectId;
            for (int i = 0; i < mContainer.size(); i++) {
                if (temp == mContainer.size() - 1) {
                    temp = 0;
                } else {
                    temp = (lastRectId + i) % mContainer.size();
                }
                if (temp != lastRectId) {
                    SingleRect rect = mContainer.get(temp);
                    if (rect != null && rect.isLoad()) {
                        rect.removeFromParent();
                        mLastRectIndex = rect.getIndex();
                        AdsLog.d(mContext, TAG, "Rect_" + (rect.getIndex() + 1) + " Available,id = " + rect.getAdUnitId());
                        return rect;
                    }
                }
            }
            SingleRect rect = mContainer.get(lastRectId);
            if (rect != null) {
                rect.removeFromParent();
                mLastRectIndex = rect.getIndex();
                AdsLog.d(mContext, TAG, "Rect_" + (rect.getIndex() + 1) + " Available,id = " + rect.getAdUnitId());
                return rect;
            }
        }
        return null;
    }

    /**
     * The last non-null result of getAdViews, which is returned again when no slot is loaded.
     */
    private List<View> mAdViews = new ArrayList<>();

    /**
     * When nothing is loaded, it detaches the previously returned views on the UI thread but still
     * returns that same list.
     */
    @Override
    public List<View> getAdViews(int maxCounts) {

        List<View> result = getAviableAdViews(maxCounts);

        if (result != null) {
            mAdViews = result;
        } else {
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdViews != null && !mAdViews.isEmpty()) {
                            SingleRect sr;
                            for (View view : mAdViews) {
                                if (view instanceof SingleRect) {
                                    sr = (SingleRect) view;
                                    sr.removeFromParent();
                                }
                            }
                        }
                    }
                });
            }
        }

        return mAdViews;
    }

    /**
     * Returns null when maxCounts is negative, the container is empty, or no slot is loaded; a
     * maxCounts of 0 also gives null. Each chosen slot is detached so the caller can attach it.
     */
    private List<View> getAviableAdViews(int maxCounts) {
        if (maxCounts < 0) {
            return null;
        }
        if (mContainer != null && !mContainer.isEmpty()) {
            List<View> rects = new ArrayList<>();

            for (int i = 0; i < mContainer.size(); i++) {
                SingleRect rect = mContainer.get(i);
                if (rect != null && rect.isLoad()) {
                    if (rects.size() < maxCounts) {
                        rect.removeFromParent();
                        rects.add(rect);
                        AdsLog.d(mContext, TAG, "Rect_" + (rect.getIndex() + 1) + " Available,add to list,id = " + rect.getAdUnitId());
                    }
                }
            }

            if (!rects.isEmpty()) {
                return rects;
            }
        }
        return null;
    }

    private int getInitIndex() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect.isLoad()) {
                    return rect.getIndex();
                }
            }
        }
        return -1;
    }

    /**
     * True as soon as any slot is loaded and unexpired; otherwise the base class decides.
     */
    @Override
    public boolean isLoad() {

        boolean result = false;
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect.isLoad() && !rect.isAdExpired()) {
                    return true;
                }
            }
        }
        return result || super.isLoad();
    }

    /**
     * Pause and resume are forwarded to every slot.
     */
    @Override
    public void onRectViewPause(Activity context) {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.pause();
            }
        }
    }

    @Override
    public void onRectViewResume(Activity context) {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.resume();
            }
        }
    }

    private boolean bChecking = true;

    private Thread mCheckVisiableThread = null;

    /**
     * Starts at most one thread, which posts MSG_CHECK_VISIABLE to the reload handler about once a
     * second while bChecking stays true.
     */
    private void initCheckVisiableThread() {
        if (mCheckVisiableThread == null) {
            mCheckVisiableThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (bChecking) {
                        if (mReloadHandler != null) {
                            mReloadHandler.sendEmptyMessage(MSG_CHECK_VISIABLE);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            mCheckVisiableThread.start();
        }
    }

    /**
     * Refresh delay in milliseconds.
     */
    protected int mRefreshInterval = 10 * 1000;

    private Timer mRefreshTimer = null;

    /**
     * Synchronized with resetRefreshTimer so that a cancel and a reschedule cannot interleave.
     */
    protected synchronized void cancelRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * Schedules a single run; the handler reschedules after each refresh, which makes it periodic.
     * The log uses integer division, so 10000 ms prints as "10 s".
     */
    protected synchronized void resetRefreshTimer(int interval) {
        cancelRefreshTimer();
        AdsLog.d(mContext, TAG, "will try to refresh all ads after " + interval / 1000 + " s");
        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and only posts a message, so the reload work happens on
                // the main thread.
                mReloadHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }, interval);
    }

    /**
     * Bound to the main looper so that refresh work touches the slot views on the UI thread.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case MSG_REFRESH: {
                            // Slots currently showing have their loaded flag cleared first, so
                            // preload fetches a new ad for them; the other slots are preloaded as
                            // they are.
                            for (SingleRect rect : mContainer) {
                                if (isContainedInList(mShowingRects, rect)) {
                                    rect.resetLoadedStatus();
                                    AdsLog.d(context, TAG, "Ad_" + (rect.getIndex() + 1) + " is showing,prepare to refresh directly,ad id = " + rect.getAdUnitId());
                                }
                                rect.preload();
                            }

                            // Scheduling the next one-shot run here is what keeps the refresh
                            // going.
                            resetRefreshTimer(mRefreshInterval);
                            break;
                        }
                    }
                }
            };
        }
    }

    /**
     * A null holder is ignored; otherwise every slot gets the holder.
     */
    @Override
    public void handleRecycle(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }

        if (isContainerListAviable()) {
            for (SingleRect rect : mContainer) {
                rect.handleRecycle(viewHolder);
            }
        }
    }
}
