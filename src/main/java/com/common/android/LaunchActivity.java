package com.common.android;

import android.content.Intent;

import com.common.android.ads.platform.AdsMsg;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.moregame.MoreGamesJni;
import com.common.android.system.SystemFunction;
import com.common.android.utils.AppPromotionUtil;
import com.common.android.utils.BaseActivity;

/**
 * The caller's launch activity: supplies the SDK's configuration hooks and starts the SDK parts.
 */
public class LaunchActivity extends BaseActivity {

	public boolean getDebugMode() {
		return false;
	}

	public boolean enableEvent() {
		return true;
	}

	/** store code: 32 Google Play, 33 Amazon */
	public int getPlatformCode() {
		return 32;
	}

	/**
	 * Creates and joins the SDK parts that nothing else starts.
	 */
	protected void setupNativeEnvironment() {
		SystemFunction.setup(this);
		InternalInterfaceManager.getInstance(this);
		MoreGamesJni.setup(this, getPlatformCode());
		if (enableEvent()) {
			AdsMsg.enableAdsEvent();
		} else {
			AdsMsg.disableAdsEvent();
		}
		AnalyticsCenter.getInstace().setDebugMode(getDebugMode());
		AnalyticsCenter.getInstace().setPlateform(getPlatformCode());
		AnalyticsCenter.getInstace().startSession(this, 0x45);
		AppPromotionUtil.callAppPromotionInterface(this, getPlatformCode());
		SSCIAPHelper.platformCode = getPlatformCode();
		new SSCIAPHelper(this).setDebugMode(getDebugMode());
		SSCIAPHelper.getInstance().initIAP();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the Google Play purchase flow's result
		if (requestCode == 1001 && SSCIAPHelper.getInstance() != null && SSCIAPHelper.getInstance().mHelper != null) {
			SSCIAPHelper.getInstance().mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

}
