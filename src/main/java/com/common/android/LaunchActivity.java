package com.common.android;

import com.common.android.ads.platform.AdsMsg;
import com.common.android.analyticscenter.AnalyticsCenter;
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
	}

}
