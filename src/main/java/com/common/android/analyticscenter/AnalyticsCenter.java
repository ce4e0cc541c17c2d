package com.common.android.analyticscenter;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.common.android.analytics.Analytics;
import com.common.android.analytics.AnalyticsReceiver;
import com.common.android.utils.UDID;

/**
 * Entry of the analytics SDK for a caller: drives the in-house Analytics engine.
 */
public class AnalyticsCenter {
	private static final String TAG = "AnalyticsCenter";
	private static final String SDK_VERSION = "test-analytics_sdk-android-lib-v1.0.0";

	private static AnalyticsCenter instance;
	private boolean debugMode;
	private int plateform;
	private Context context;
	private Analytics analytics;
	private AnalyticsReceiver receiver;

	public static synchronized AnalyticsCenter getInstace() {
		if (instance == null) {
			instance = new AnalyticsCenter();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		if (analytics != null) {
			analytics.setDebug(debugMode);
		}
	}

	/** the store code the events carry (32 Google Play, 33 Amazon) */
	public void setPlateform(int plateform) {
		this.plateform = plateform;
	}

	/**
	 * Starts the engine and sends the session start, once per session.
	 * @param flags the analytics kinds the caller asks for; the in-house engine is the one here
	 */
	public synchronized void startSession(Context ctx, int flags) {
		if (analytics != null) {
			return;
		}
		Log.d(TAG, "start session, flags = " + flags);
		context = ctx.getApplicationContext();
		// Analytics broadcasts implicitly, which manifest receivers no longer get: register it here
		receiver = new AnalyticsReceiver();
		context.registerReceiver(receiver, new IntentFilter(AnalyticsReceiver.STR_ANALYTICSRECEIVER));
		analytics = Analytics.getInstance(context);
		analytics.setDebug(debugMode);
		analytics.setup(plateform, SDK_VERSION);
		analytics.resetUniqueIds(UDID.getUDID(context));
		analytics.doAnalytics("session", "start", null, -1L);
	}

	public void sendEvent(String category, String label) {
		sendEvent(category, null, label, -1L);
	}

	public void sendEvent(String category, String action, String label, long value) {
		if (analytics == null) {
			Log.e(TAG, "no session started, event dropped: " + category);
			return;
		}
		analytics.doAnalytics(category, action, label, value);
	}

	public void sendAdsEvents(String eventName, String adId) {
		sendEvent("ads", eventName, adId, -1L);
	}

	public void endSession() {
		if (analytics != null) {
			analytics.endSession();
		}
	}

	public String getVersion() {
		return "AnalyticsSDK:" + SDK_VERSION;
	}

	public static synchronized void destroy() {
		if (instance != null && instance.analytics != null) {
			instance.analytics.destory();
			instance.context.unregisterReceiver(instance.receiver);
		}
		instance = null;
	}
}
