/*
 * Static entry points for the shared library. One builds a single string from the versions of the
 * component modules, and the other releases their singletons.
 */
package com.common.android.utils;

import android.util.Log;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.permission.PermissionHelper;

/**
 * SDK version and release helpers
 */
public class MkSDK {

    public static String getPublicLibsVersion() {
        // The versions are joined with "|" in a fixed order: analytics, ads, internal interface,
        // SDK support.
        StringBuilder sb = new StringBuilder();
        sb.append(AnalyticsCenter.getInstace().getVersion());
        sb.append("|");
        sb.append(AdsTools.getVersion());
        sb.append("|");
        sb.append(InternalInterfaceManager.getVersion());
        sb.append("|");
        sb.append(SdkSupportUtil.getVersion());

        return sb.toString();
    }

    // release the SDK used
    public static void destroy() {
        // The components are released one by one, starting with the internal interface and ending
        // with ads.
        Log.d("MKSDK", "releasing MK SDK..... ");
        // inner interface
        InternalInterfaceManager.destroy();
        // analytics
        AnalyticsCenter.destroy();
        AnalyticsManager.destroy();
        // permission
        PermissionHelper.destroy();
        // ads
        AdsManager.destroy();
    }
}
