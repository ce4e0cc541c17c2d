/*
 * Groups the rewarded video ad ids from metadata into one SingleReward per parsed vendor code and
 * presents them as a single BaseInterstitial. preload and show prefer the AD_VENDOR_DFP reward and
 * fall back to AD_VENDOR_ADCOLONY, and a load failure reported for AD_VENDOR_DFP triggers an
 * AD_VENDOR_ADCOLONY preload. The rewards report back through the MkCustomRewardedVideoListener
 * callbacks, which keep isAdsShowing up to date. Activity lifecycle callbacks forward pause and
 * resume for the constructing activity only.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;

import java.util.ArrayList;
import java.util.List;

public class MkMultipleRewards extends BaseInterstitial
        implements MkCustomRewardedVideoListener, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MkMultipleRewards";

    /**
     * Created on the first getInstance call and set back to null by onDestroy.
     */
    private static MkMultipleRewards instance;

    private boolean bInited = false;

    private List<SingleReward> mContainer = new ArrayList<SingleReward>();

    /**
     * Lifecycle callbacks are registered only when an Activity is passed; onDestroy unregisters
     * them under the same check.
     */
    protected MkMultipleRewards(Context context) {
        super(context);
        if(context instanceof Activity){
            ((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public static MkMultipleRewards getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleRewards(context);
        }
        return instance;
    }

    /**
     * Looks up the reward by the vendor code parsed from the ad id.
     */
    private SingleReward getExistedSingleReward(String adUnitId) {
        return getExistedSingleReward(AdUnitEntry.paraseVendorCode(adUnitId));
    }

    /**
     * A reward whose vendor is -1 never matches, so ids with an unparsed vendor never join an
     * existing reward. The first matching reward wins.
     */
    private SingleReward getExistedSingleReward(int vendorCode) {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleReward reward : mContainer) {
                if (reward.getVendor() != -1 && reward.getVendor() == vendorCode) {
                    return reward;
                }
            }
        }
        return null;
    }

    private boolean isAdVendorExists(String adUnitId) {
        return getExistedSingleReward(adUnitId) != null;
    }

    /**
     * Tablets read "Tablet_Rewarded_Zoneid" and phones read "Phone_Rewarded_Zoneid". Entries are
     * trimmed and blanks dropped, so "a, ,b" gives ["a","b"]. Returns null when nothing remains.
     */
    private String[] getAllAdIds() {
        String key = "Phone_Rewarded_Zoneid";
        if (AdsTools.isTablet(context)) {
            key = "Tablet_Rewarded_Zoneid";
        }
        String metaData = AdsTools.getMetaData(context, key);
        if (metaData != null) {
            String[] adIds = metaData.trim().split(",");
            if (adIds != null) {
                List<String> list = new ArrayList<String>();
                for (String str : adIds) {
                    if (!TextUtils.isEmpty(str.trim())) {
                        list.add(str.trim());
                    }
                }
                if (!list.isEmpty()) {
                    return list.toArray(new String[list.size()]);
                }
            }
        }
        return null;
    }

    /**
     * Works the same way as getAllAdIds, but reads one key for all devices.
     */
    private String[] getAllAppIds() {
        String key = "Rewarded AppID";
        String metaData = AdsTools.getMetaData(context, key);
        if (metaData != null) {
            String[] ids = metaData.trim().split(",");
            if (ids != null) {
                List<String> list = new ArrayList<String>();
                for (String str : ids) {
                    if (!TextUtils.isEmpty(str.trim())) {
                        list.add(str.trim());
                    }
                }
                if (!list.isEmpty()) {
                    return list.toArray(new String[list.size()]);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first app id whose parsed vendor code equals vendorCode, unchanged; returns null
     * when none matches or the code is -1.
     */
    private String getAppIdByVendorCode(String[] appIds, int vendorCode) {
        if (appIds != null && appIds.length > 0) {
            int appIdVendorCode;
            for (String str : appIds) {
                appIdVendorCode = AdUnitEntry.paraseVendorCode(str);
                if (appIdVendorCode != -1 && appIdVendorCode == vendorCode) {
                    return str;
                }
            }
        }
        return null;
    }

    /**
     * If three ad ids parse to vendor codes 3, 3 and 5, two rewards are built: index 0 holds the
     * first two ids and index 1 holds the third. When an id joins an existing reward, the app id
     * is set again from the same vendor lookup.
     */
    private void initIds() {
        String[] adIds = getAllAdIds();
        String[] appIds = getAllAppIds();

        if (adIds != null && adIds.length > 0) {
            SingleReward reward;
            String appId;
            for (int i = 0; i < adIds.length; i++) {
                String adId = adIds[i];
                appId = null;
                if (appIds != null) {
                    appId = getAppIdByVendorCode(appIds, AdUnitEntry.paraseVendorCode(adId));
                }
                if (!isAdVendorExists(adId)) { // can't find another rewarded video ad which has the same vendor.

                    reward = new SingleReward.Builder(context)
                            .setIndex(mContainer.size())
                            .addAdID(adId)
                            .setAppID(appId)
                            .setAdListener(adsListener)
                            .setMkCustomRewardedVideoListener(this)
                            .build();
                    mContainer.add(reward);
                } else {
                    SingleReward existedReward = getExistedSingleReward(adId);
                    if (existedReward != null) {
                        existedReward.addAdID(adId);
                        existedReward.setAppID(appId);
                    }
                }
            }
            Log.d(TAG, "Rewards objects count = " + mContainer.size());
        }
    }

    /**
     * Forwards the listener to rewards that already exist; rewards built later get the base field
     * in initIds.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleReward reward : mContainer) {
                reward.setAdsListener(adsListener);
            }
        }
    }

    /**
     * Guarded by bInited so ids are parsed only once.
     */
    @Override
    public void initInterstitial() {
        if (!bInited) {
            initIds();
            bInited = true;
        }
    }

    /**
     * Preloads AD_VENDOR_ADCOLONY here only when no AD_VENDOR_DFP reward exists; otherwise that
     * fallback happens in onRewardedVideoAdFailedToLoad.
     */
    @Override
    public void preload() {

        initInterstitial();

        SingleReward reward = getExistedSingleReward(AdVendor.AD_VENDOR_DFP);
        if (reward != null && !reward.isPreloaded()) {
            reward.preload();


        } else if (reward == null) {
            reward = getExistedSingleReward(AdVendor.AD_VENDOR_ADCOLONY);
            if (reward != null && !reward.isPreloaded()) {
                reward.preload();
            }
        }
    }

    /**
     * True if any reward is preloaded.
     */
    @Override
    public boolean isPreloaded() {

        boolean result = false;

        if (mContainer != null) {
            for (SingleReward reward : mContainer) {
                if (reward.isPreloaded()) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Returns true without showing anything while an ad is already open.
     */
    @Override
    public boolean show() {

        if (isAdsShowing) {
            return true;
        }

        SingleReward reward = getExistedSingleReward(AdVendor.AD_VENDOR_DFP);
        if (reward != null && reward.isPreloaded()) {
            return reward.show();
        } else {
            reward = getExistedSingleReward(AdVendor.AD_VENDOR_ADCOLONY);
            if (reward != null && reward.isPreloaded()) {
                return reward.show();
            }
        }
        return false;
    }

    /**
     * The container is set to null only when it was non-empty, and the instance is cleared so that
     * getInstance builds a new object.
     */
    @Override
    public void onDestroy() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleReward reward : mContainer) {
                reward.destroy();
            }
            mContainer.clear();
            mContainer = null;
        }
        if(this.context instanceof Activity){
            ((Activity)this.context).getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    @Override
    public void setAutoShow(boolean autoShow) {
    }

    @Override
    public boolean isAutoShow() {
        return false;
    }

    /**
     * The open, failed-open and closed callbacks drive isAdsShowing, which show checks.
     */
    @Override
    public void onRewardedVideoAdOpened(int vendorCode) {
        isAdsShowing = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication(int vendorCode) {

    }

    @Override
    public void onRewardedVideoAdOpenedFailed(int vendorCode) {
        isAdsShowing = false;
    }

    @Override
    public void onRewardedVideoAdClosed(int vendorCode) {
        isAdsShowing = false;
    }

    /**
     * Ignores vendors that have no reward. A failure from AD_VENDOR_DFP starts an
     * AD_VENDOR_ADCOLONY preload, unless that reward is already preloaded.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int vendorCode, String errorMsg) {

        SingleReward reward = getExistedSingleReward(vendorCode);
        if (reward != null) {
            reward.getIndex();

            if (vendorCode == AdVendor.AD_VENDOR_DFP) {
                reward = getExistedSingleReward(AdVendor.AD_VENDOR_ADCOLONY);
                if (reward != null && !reward.isPreloaded()) {
                    reward.preload();
                }
            }
        }
    }

    @Override
    public void onRewardedVideoAdLoaded(int vendorCode) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Compares by identity, so only the activity this object was built with resumes and pauses the
     * rewards.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if(mContainer != null && activity == this.context){
            AdsLog.d(context,TAG,"Mainactivity Remued,resume all rewarded ads");
            for(SingleReward reward: mContainer){
                reward.resume();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(mContainer != null && activity == this.context){
            AdsLog.d(context,TAG,"Mainactivity Remued,pause\u0192 all rewarded ads");
            for(SingleReward reward: mContainer){
                reward.pause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
