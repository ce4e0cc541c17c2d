/*
 * Holds a group of interstitial ad units and picks which one to load and show. The unit IDs come
 * from a comma-separated manifest metadata entry, with one SingleInterstitial built per unique
 * unit and kept in list order. preload requests one idle unit per vendor. show displays the first
 * loaded, unexpired unit and then asks the next idle unit of the same vendor to load. Load
 * failures pass the request on to the next unit of the same vendor, and a closed ad reloads
 * itself. The inherited isAdsShowing flag is shared between show and the unit callbacks, and
 * activity lifecycle events pause and resume every unit.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Class that implements the multiple interstitial. <br>
 *
 */
public class MkMultipleInterstitials extends BaseInterstitial implements
        MkCustomInterstitialListener, Application.ActivityLifecycleCallbacks {

    private static String TAG = "MkMultipleInterstitials";

    /**
     * Singleton slot: only the first getInstance context is kept, and onDestroy clears it so the
     * next getInstance builds a fresh instance.
     */
    private static MkMultipleInterstitials instance = null;

    // 记录每个广告位子项传进来的参数
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<AdUnitEntry>();

    /**
     * Parallel to mAdUnitIDs, and each unit's getIndex() equals its position here. onDestroy sets
     * it to null, which is why every method checks isInterstitialArrayAviable first.
     */
    private List<SingleInterstitial> mInterstitialAds = new ArrayList<SingleInterstitial>();

    /**
     * Set by initInterstitial so the metadata is read only once per instance.
     */
    private boolean bInited = false;

    private MkMultipleInterstitials(Context context) {
        super(context);
        // Callbacks are registered only for an Activity context, and onActivityPaused compares
        // events against this same context.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public static MkMultipleInterstitials getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleInterstitials(context);
        }
        return instance;
    }

    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);
        // Before initInterstitial the list is empty, so only the base class stores the listener;
        // initIds later hands the stored adsListener to each builder.
        if (isInterstitialArrayAviable()) {
            for (SingleInterstitial inter : mInterstitialAds) {
                inter.setAdsListener(adsListener);
            }
        }
    }

    private int getAdsCount() {
        return mAdUnitIDs.size();
    }

    @SuppressWarnings("unused")
    private int getPriorityIndex() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial ad = mInterstitialAds.get(i);
                if (ad.isLoaded() && !ad.isAdExpired()) {
                    return i;
                }
            }
        }

        return 0;
    }

    private void initIds() {
        // pad---Pad Interstitial --phone Phone Interstitial
        String metaDataName = AdsTools.isTablet(context) ? "Pad Interstitial"
                : "Phone Interstitial";
        // Tablets read the "Pad Interstitial" entry and phones read "Phone Interstitial"; a
        // missing entry gives null and no units are created.
        String ids = AdsTools.getMetaData(context, metaDataName);
        if (ids != null) {
            String[] units = ids.split(",");
            if(units!=null){
                for(int i=0;i<units.length;i++){
                    // Entries are trimmed, so blank pieces such as the middle of "a,,b" are empty
                    // and skipped by the next check.
                    String unitID=units[i].trim();
                    AdsLog.d(context, TAG, "adunit ["+i+"] = "+unitID);
                    // An entry counts as a duplicate when it equals the vendor key joined to the
                    // unit ID of an already stored entry, so repeated entries create one unit
                    // only.
                    if (!TextUtils.isEmpty(unitID)&& mAdUnitIDs != null && !isAdUnitContained(unitID)){
                        AdUnitEntry adUnitEntry=new AdUnitEntry(unitID);
                        mAdUnitIDs.add(adUnitEntry);

                        // The index is the list size before the add, which keeps each unit's index
                        // equal to its position in both lists.
                        SingleInterstitial inter=new SingleInterstitial.Builder(context)
                                .setAdListener(adsListener)
                                .setMkCustomInterstitialListener(this)
                                .setAdVendor(adUnitEntry.getVendor())
                                .setAdID(adUnitEntry.getAdUnitId())
                                .setIndex(mInterstitialAds.size())
                                .build();
                        mInterstitialAds.add(inter);
                    }
                }
            }
        }
    }

    /**
     * 新广告位ID是否已经存在，false，不存在，可以做为新广告位
     */
    private boolean isAdUnitContained(String id) {
        // Empty IDs are reported as already present, so they can never be added.
        if (TextUtils.isEmpty(id)) {
            return true;
        }

        if (mAdUnitIDs != null) {
            for (AdUnitEntry item : mAdUnitIDs) {
                if (id.equals(AdUnitEntry.getVendorKey(item.getVendor()) + item.getAdUnitId())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void initInterstitial() {
        if (!bInited) {
            // 初始广告位ID
            initIds();
            bInited = true;
        }
    }

    /**
     * 预加载广告，每个DSP都尝试请求一条
     */
    @Override
    public void preload() {
        initInterstitial();
        if (isInterstitialArrayAviable()) {
            // Collects distinct vendors in order of first appearance.
            List<Integer> vendorIdList = new ArrayList<Integer>();
            for (SingleInterstitial inter : mInterstitialAds) {
                if (!vendorIdList.contains(inter.getVendor())) {
                    vendorIdList.add(inter.getVendor());
                }
            }

            if (!vendorIdList.isEmpty()) {
                SingleInterstitial sinter = null;
                for (Integer vendorId : vendorIdList) {
                    // 每个DSP都尝试请求一条
                    sinter = getNextSingleInterstitialByVendor(null, vendorId);
                    if (sinter != null) {
                        AdsLog.d(context, TAG, "initiate request,ad unit id = "
                                + sinter.getAdUnitId());
                        sinter.preload();
                    }
                }
            }
        }
    }

    /**
     * 获取同一广告平台下单条广告之后（循环到头）的未load状态/过期的广告条;<br>
     * 该平台下只有一条广告时，返回空；
     */
    private SingleInterstitial getNextSingleInterstitialByVendor(SingleInterstitial sInter,
            int vendorId) {

        if (!isInterstitialArrayAviable()) {
            return null;
        }

        // 取出相同类型的所有广告位
        Map<Integer, SingleInterstitial> adsMap = new HashMap<Integer, SingleInterstitial>();
        // adsMap is keyed by list position, and maxIndex is the highest position held by this
        // vendor, bounding the scans below.
        int maxIndex = -1;
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            SingleInterstitial inter = mInterstitialAds.get(i);
            if (inter != null && inter.getVendor() == vendorId) {
                adsMap.put(i, inter);
                if (i > maxIndex) {
                    maxIndex = i;
                }
            }
        }

        if (adsMap.isEmpty()) {
            return null;
        }

        if (sInter == null) {
            // 找该平台下第一个未加载广告条
            for (int k = 0; k <= maxIndex; k++) {
                SingleInterstitial sin = adsMap.get(k);
                if (sin != null && (!sin.isLoaded() || sin.isAdExpired())) {
                    return sin;
                }
            }
        } else {
            // The current unit itself is never returned, because the scans go after it and then
            // wrap to before it.
            int currentIndex = sInter.getIndex();

            // Example: vendor units at positions 0, 2 and 5 with current 2; position 5 is checked
            // first, then the scan wraps to 0, and the first one that is expired or not loaded is
            // returned.
            if (currentIndex < maxIndex) {

                // 向后遍历
                for (int i = currentIndex + 1; i <= maxIndex; i++) {
                    SingleInterstitial sin = adsMap.get(i);
                    if (sin == null) {
                        continue;
                    }
                    // 如果空闲或者过期，返回
                    if (sin.isAdExpired() || (!sin.isLoaded())) {
                        return sin;
                    }
                }

                // 循环到头
                for (int j = 0; j < currentIndex; j++) {
                    SingleInterstitial sin = adsMap.get(j);
                    if (sin == null) {
                        continue;
                    }

                    if (sin.isAdExpired() || (!sin.isLoaded())) {
                        return sin;
                    }
                }

            } else if (currentIndex == maxIndex) { // 只有当循环到最后一条的时候才去请求

                // The current unit is the vendor's only one, so nothing else can be requested.
                if (adsMap.size() == 1) {
                    return null;
                }

                // The current unit is the vendor's last, so only earlier positions remain to
                // check.
                for (int k = 0; k < currentIndex; k++) {
                    SingleInterstitial sin = adsMap.get(k);
                    if (sin == null) {
                        continue;
                    }

                    if (sin.isAdExpired() || (!sin.isLoaded())) {
                        return sin;
                    }
                }
            }
        }

        // Also reached when every other unit of the vendor is loaded and fresh, or when the
        // current index is above maxIndex.
        return null;
    }

    @Override
    public boolean isPreloaded() {
        // Preloaded means the same as having at least one loaded, unexpired unit.
        return isLoad();
    }

    /**
     * 是否有已加载且未过期的广告
     */
    @Override
    public boolean isLoad() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial sin = mInterstitialAds.get(i);
                if (sin.isLoaded() && (!sin.isAdExpired())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean show() {
        // While an ad is marked as showing, this reports success without showing another one.
        if (isAdsShowing) {
            return true;
        }

        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial sinter = mInterstitialAds.get(i);
                if (sinter != null && sinter.isLoaded() && (!sinter.isAdExpired())) {
                    // The flag is set before calling show and then replaced by its result. The
                    // opened, closed and open-failed callbacks later adjust it again.
                    isAdsShowing = true;
                    boolean isShow = sinter.show();
                    isAdsShowing = isShow;

                    // Showing uses up this unit's ad, so the next idle unit of the same vendor is
                    // loaded; this rotates requests through that vendor's units.
                    SingleInterstitial nsinter = getNextSingleInterstitialByVendor(sinter,
                            sinter.getVendor());
                    if (nsinter != null) {// 在同一平台下
                        AdsLog.i(context,
                                TAG,
                                "Ad_" + (sinter.getIndex() + 1)
                                        + " was called to show,try to request Ad_"
                                        + (nsinter.getIndex() + 1) + "(id = "
                                        + nsinter.getAdUnitId() + ")");
                        nsinter.preload();
                    } else {
                        AdsLog.i(context, TAG,
                                "Ad_" + (sinter.getIndex() + 1)
                                        + " was called to show,All this type of ads("
                                        + AdUnitEntry.getVendorKey(sinter.getVendor())
                                        + ") are loaded or loading,no need to request here.");
                    }
                    // Only the first ready unit in list order is shown, and later units are not
                    // examined.
                    return isShow;
                } else {
                    // Units passed over because they are loaded but expired get a fresh request.
                    // Units that are simply not loaded are left alone here.
                    if (sinter.isLoaded() && (sinter.isAdExpired())) {
                        sinter.preload();// 如果过期，就刷新请求
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setAutoShow(boolean bAuto) {
        // Only stores the inherited flag; nothing in this class reads it apart from isAutoShow.
        this.isAutoShow = bAuto;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {
        // After the list is nulled, isInterstitialArrayAviable returns false, so every other
        // method becomes a no-op on this instance.
        if (mInterstitialAds != null) {
            for (SingleInterstitial inter : mInterstitialAds) {
                inter.destory();
            }
            mInterstitialAds.clear();
            mInterstitialAds = null;
        }

        if (context != null && context instanceof Activity) {
            ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        // Lets getInstance create a new instance with a new context.
        instance = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInterstitialAdOpened(SingleInterstitial interstitial) {
        // Keeps the show guard raised while the ad is on screen.
        isAdsShowing = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInterstitialAdLoaded(SingleInterstitial interstitial) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInterstitialAdLeftApplication(SingleInterstitial sInter) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInterstitialAdOpenedFailed(SingleInterstitial interstitial) {
        // A failed open clears the show guard and is handled like a load failure, passing the
        // request to the next unit of the same vendor.
        isAdsShowing = false;
        adFailedEventTriggerNextPriorityLogic(interstitial);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInterstitialAdClosed(final SingleInterstitial interstitial) {
        isAdsShowing = false;
        // Clearing the flag allows the next show call; the closed unit then reloads itself.
        adCloseEventTriggerNextPriorityLogic(interstitial);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onInterstitialAdFailedToLoad(SingleInterstitial interstitial,
            String errorInfo) {
        // Synchronized so that failure callbacks from different units walk the list and trigger
        // requests one at a time.
        adFailedEventTriggerNextPriorityLogic(interstitial);
    }

    /**
     * 关闭广告事件需要触发当前广告自加载一次预加载
     */
    private void adCloseEventTriggerNextPriorityLogic(SingleInterstitial sInter) {
        // Unlike the failure path, this reloads the same unit rather than the next one of its
        // vendor.
        if (isInterstitialArrayAviable() && sInter != null) {
            AdsLog.i(context, TAG, "Ad_" + (sInter.getIndex() + 1)
                    + " *Closed*,trigger to request itself one more time right now!");
            sInter.preload();
        }
    }

    /**
     * 某一个DSP请求失败时，触发下一级DSP的请求操作
     */
    private void adFailedEventTriggerNextPriorityLogic(SingleInterstitial interstitial) {
        // Example: vendor units at positions 0 and 3; when 0 fails, 3 is requested if it is not
        // loaded or is expired. A vendor with a single unit gets no further request.
        if (isInterstitialArrayAviable() && interstitial != null) {
            int idx = interstitial.getIndex();
            SingleInterstitial nextInterstitial = getNextSingleInterstitialByVendor(interstitial,
                    interstitial.getVendor());
            if (nextInterstitial != null) {
                if (!nextInterstitial.isLoaded() || nextInterstitial.isAdExpired()) {
                    AdsLog.d(context,
                            TAG,
                            "Ad_" + (interstitial.getIndex() + 1) + " *Failed*,trigger to request Ad_"
                                    + (nextInterstitial.getIndex() + 1));
                    nextInterstitial.preload();
                }
            }
        }
    }

    private boolean isInterstitialArrayAviable() {
        // False after onDestroy or when the metadata produced no units.
        return mInterstitialAds != null && !mInterstitialAds.isEmpty();
    }

    @Override
    public void onActivityResumed(Activity paramActivity) {

        // 程序回到前台时，恢复所有广告
        if (isInterstitialArrayAviable()) {
            // All units resume when either the stored activity resumes or CustomActivityManager
            // reports a resume from an in-app activity.
            if (paramActivity == context
                    || (CustomActivityManager.getInstance().resumeFromInAppActivity(paramActivity))) {
                AdsLog.d(context, TAG, "App Resumed,resume all interstitial ads");
                for (SingleInterstitial sInter : mInterstitialAds) {
                    sInter.resume();
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity paramActivity) {
    }

    @Override
    public void onActivityStopped(Activity paramActivity) {

    }

    @Override
    public void onActivityDestroyed(Activity paramActivity) {

    }

    @Override
    public void onActivityCreated(Activity paramActivity, Bundle paramBundle) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle) {
    }

    @Override
    public void onActivityPaused(Activity paramActivity) {
        // 在程序进入后台时暂停预加载
        if (isInterstitialArrayAviable()) {
            // Only the stored activity pausing pauses the units; other activities in the app are
            // ignored.
            if (paramActivity == context) {
                AdsLog.d(context, TAG, "Mainactivity Paused,pause all interstitial ads");
                for (SingleInterstitial in : mInterstitialAds) {
                    in.pause();
                }
            }
        }
    }

}
