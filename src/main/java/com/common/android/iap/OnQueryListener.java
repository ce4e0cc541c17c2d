/*
 * Callback for a finished query, giving its result and the purchases found.
 */
package com.common.android.iap;

public interface OnQueryListener {
	void onQueryInventoryFinished(IapResult result, Inventory inv);
}
