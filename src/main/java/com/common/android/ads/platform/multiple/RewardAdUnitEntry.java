/*
 * Groups the ad unit ids of one vendor together with an optional app id. The first addAdUnits call
 * fixes the vendor; later ids of another vendor are ignored, duplicates are skipped, and entries
 * get 1-based indexes.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardAdUnitEntry extends AdUnitEntry {

    /**
     * Stays -1 until addAdUnits assigns the first matched vendor.
     */
    private int vendor = -1;
    private String appId = null;

    private List<AdUnitEntry> adUnits = new ArrayList<AdUnitEntry>();

    @Override
    public int getVendor() {
        return vendor;
    }

    @Override
    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Empty input is ignored. A string with a recognized vendor is passed through paraseForAppID;
     * any other string is stored as given.
     */
    public void setAppId(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (matchVendor(appId) != -1) {
            this.appId = paraseForAppID(appId);
        } else {
            this.appId = appId;
        }
    }

    public List<AdUnitEntry> getAdUnits() {
        return adUnits;
    }

    /**
     * For example, a first id with vendor 2 sets the vendor to 2 and gets index 1, a second
     * vendor-2 id gets index 2, and a vendor-4 id is ignored.
     */
    public void addAdUnits(String adUnits) {
        int vendor = matchVendor(adUnits);
        if (getVendor() != -1 && getVendor() != vendor) {
            return;
        }
        if(getVendor() == -1){
            setVendor(vendor);
        }
        String adId = paraseForAdID(adUnits);
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        if (!exsits(adId)) {
            AdUnitEntry item = new AdUnitEntry();
            item.setVendor(getVendor());
            item.setAdUnitId(adId);
            item.setIndex(this.adUnits.size() + 1);
            this.adUnits.add(item);
        }
    }

    /**
     * Compares by exact ad unit id and skips entries that have a null id.
     */
    private boolean exsits(String adId) {
        for (AdUnitEntry item : adUnits) {
            if (item.getAdUnitId() != null && item.getAdUnitId().equals(adId)) {
                return true;
            }
        }
        return false;
    }
}
