package com.common.android.listener;

import com.common.android.utils.NetworkUtil;

/**
 * Receives the SDK's analytics events, and (nested) the network check's progress.
 */
public interface AnalyticsListener {

	public void onAnalytics(String category, String label);

	public void onAnalytics(String category, String action, String label, long value);

	public static interface NetworkListener {
		public void onPreCheck(NetworkUtil networkUtil);

		public void onPostCheck(NetworkUtil networkUtil, boolean isAvailable);
	}
}
