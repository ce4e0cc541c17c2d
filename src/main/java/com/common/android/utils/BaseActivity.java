/*
 * Abstract activity base that ties each activity's lifecycle to the ad, network and permission
 * helpers and forwards analytics callbacks to AnalyticsCenter. onCreate registers the activity
 * with the banner and rect ad tools and with NetworkUtil, and onDestroy undoes the same three
 * registrations. Subclasses that override these must call super to keep the pairs balanced.
 * Permission results, activity results and focus changes are passed to the helper singletons after
 * the superclass has handled them.
 */
package com.common.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.listener.AnalyticsListener;
import com.common.android.permission.PermissionHelper;

import java.util.HashMap;

/**
 * base activity that registers ads, network and permission callbacks
 */
public abstract class BaseActivity extends AppCompatActivity implements AnalyticsListener, AdsAnalyticsListener {
    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate, so the helpers receive an activity that has
        // already been created.
        AdsTools.registerContextForBanner(this);
        AdsTools.registerContextForRect(this);
        NetworkUtil.getInstance(this).registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These three calls mirror the registrations in onCreate. Removing one would leave this
        // activity referenced after it is destroyed.
        AdsTools.unRegisterContextForBanner(this);
        AdsTools.unRegisterContextForRect(this);
        NetworkUtil.getInstance(this).unregisterActivity(this);
    }

    @Override
    public void onAnalytics(String category, String label) {
        AnalyticsCenter.getInstace().sendEvent(category, label);
    }

    @Override
    public void onAnalytics(String category, String action, String label, long value) {
        AnalyticsCenter.getInstace().sendEvent(category, action, label, value);
    }

    /**
     * A null or empty map is ignored. Otherwise the map must hold non-null "Category", "Action"
     * and "Label" entries, whose toString values are sent with the value -1.
     */
    @Override
    public void onAdsAnalytics(HashMap<String, Object> parameterMap) {
        if (null != parameterMap && !parameterMap.isEmpty()) {
            final String category = parameterMap.get("Category").toString();
            final String action = parameterMap.get("Action").toString();
            final String label = parameterMap.get("Label").toString();
            AnalyticsCenter.getInstace().sendEvent(category, action, label, -1L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "-----onRequestPermissionsResult-------");
        // notify the callback
        PermissionHelper.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check result
        PermissionHelper.getInstance().checkPermissionsGranted(requestCode);
        // forward to NetworkUtil
        NetworkUtil.getInstance(this).handleActivityResult(requestCode, resultCode, data);
        InternalInterfaceManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // NetworkUtil receives every focus change, gained or lost.
        NetworkUtil.getInstance(this).handleWindowFocusChanged(hasFocus);
    }
}
