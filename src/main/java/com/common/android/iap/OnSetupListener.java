/*
 * Callback that reports whether billing setup succeeded, as an IapResult.
 */
package com.common.android.iap;

public interface OnSetupListener {
	void onIabSetupFinished(IapResult result);
}
