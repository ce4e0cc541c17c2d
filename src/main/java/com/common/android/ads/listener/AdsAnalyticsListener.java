/*
 * Callback that receives one ads analytics record as a key-value map.
 */
package com.common.android.ads.listener;

import java.util.HashMap;

public interface AdsAnalyticsListener {

	void onAdsAnalytics(HashMap<String, Object> parameterMap);
}
