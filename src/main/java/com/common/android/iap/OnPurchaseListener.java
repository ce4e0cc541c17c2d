/*
 * Callback for a finished purchase; the purchase is null on failure.
 */
package com.common.android.iap;

public interface OnPurchaseListener {
	void onIabPurchaseFinished(IapResult result, PurchaseBean info);
}
