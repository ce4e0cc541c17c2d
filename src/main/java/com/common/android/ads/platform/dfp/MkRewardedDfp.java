/*
 * Reuses the AdMob rewarded ad behaviour unchanged; the private constructor only passes the
 * context up.
 */
package com.common.android.ads.platform.dfp;

import android.content.Context;

import com.common.android.ads.platform.admob.MkRewardedAdmob;

public class MkRewardedDfp extends MkRewardedAdmob {

    private MkRewardedDfp(Context context) {
        super(context);
    }

}
