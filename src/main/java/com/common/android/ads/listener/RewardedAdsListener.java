/*
 * Empty listener type for rewarded ads; it declares no callbacks.
 */
package com.common.android.ads.listener;

public interface RewardedAdsListener {
}
