/*
 * Callback for a finished consume, giving the purchase and its result.
 */
package com.common.android.iap;

public interface OnConsumeListener {
	void onConsumeFinished(PurchaseBean purchase, IapResult result);
}
