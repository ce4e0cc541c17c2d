package com.common.android.analyticscenter;

import android.content.Context;

/**
 * Sends the screens a user opens as analytics events, through the engine of AnalyticsCenter.
 */
public class AnalyticsManager {
	private static AnalyticsManager instance;
	private Context context;

	private AnalyticsManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AnalyticsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsManager(context);
		}
		return instance;
	}

	public void sendScreenEvent(String screenName) {
		// a screen of the keyboard may come before any app screen started the session
		AnalyticsCenter.getInstace().startSession(context, 0);
		AnalyticsCenter.getInstace().sendEvent("screen", screenName, null, -1L);
	}

	public static synchronized void destroy() {
		instance = null;
	}
}
