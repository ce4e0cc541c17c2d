// Stand-in for AdColony SDK (com.adcolony.sdk.AdColonyReward): the reward for a video watched to its end.
package com.adcolony.sdk;

public class AdColonyReward {

    private final String mZoneId;
    private final boolean mSuccess;

    AdColonyReward(String zoneId, boolean success) {
        mZoneId = zoneId;
        mSuccess = success;
    }

    public boolean success() {
        return mSuccess;
    }

    public String getRewardName() {
        return "coins";
    }

    public int getRewardAmount() {
        return 1;
    }

    public String getZoneID() {
        return mZoneId;
    }
}
