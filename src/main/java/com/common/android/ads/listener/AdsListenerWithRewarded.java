/*
 * Adds a reward callback with the reward name, the amount and whether it was skipped.
 */
package com.common.android.ads.listener;

public interface AdsListenerWithRewarded extends AdsListener {

	void onRewarded(String name, int amount, boolean isSkipped);
}
