/*
 * Each request stores its listener in a field and then calls PurchasingService. The answer arrives
 * later on the matching PurchasingListener callback, which hands it to whatever listener that
 * field holds at that moment. getInstance keeps one registered instance until destory drops it.
 * query and restore share a single listener field, so only the most recent of them hears the
 * answers.
 */
package com.common.android.iap_amazon;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.common.android.iap.IapResult;
import com.common.android.iap.Inventory;
import com.common.android.iap.OnPurchaseListener;
import com.common.android.iap.OnQueryListener;
import com.common.android.iap.OnSetupListener;
import com.common.android.iap.PurchaseBean;

import java.util.List;

/**
 * SSCIAPHelper's Amazon Appstore helper: registers with the Appstore's purchasing service and turns
 * its answers into the purchase API's results (user data: setup; purchase; purchase updates: query
 * and restore, a canceled receipt as purchase state 2).
 */
public class Purchase implements PurchasingService.PurchasingListener {
	private static final String TAG = "AmazonPurchase";
	private static Purchase instance;
	/**
	 * Updated by every getInstance call; it decides whether the callbacks log.
	 */
	private boolean mDebug;
	private OnSetupListener mSetupListener;
	private OnPurchaseListener mPurchaseListener;
	private OnQueryListener mQueryListener;

	public static Purchase getInstance(Context context, boolean debug) {
		// The first call builds and registers the instance with the application context. Later
		// calls reuse it and only update the debug flag.
		if (instance == null) instance = new Purchase(context.getApplicationContext());
		instance.mDebug = debug;
		return instance;
	}

	private Purchase(Context context) {
		// Registration happens once per instance, so an instance built after destory registers
		// again.
		PurchasingService.registerListener(context, this);
	}

	public void onStartSetupBilling(OnSetupListener listener) {
		mSetupListener = listener;
		PurchasingService.getUserData();
	}

	public void singlePurchase(PurchaseBean item, OnPurchaseListener listener) {
		mPurchaseListener = listener;
		PurchasingService.purchase(item.getSku());
	}

	public void query(OnQueryListener listener) {
		mQueryListener = listener;
		PurchasingService.getPurchaseUpdates(false);
	}

	public void restore(OnQueryListener listener) {
		mQueryListener = listener;
		// Differs from query only in the flag passed to getPurchaseUpdates.
		PurchasingService.getPurchaseUpdates(true);
	}

	public void destory() {
		mSetupListener = null;
		mPurchaseListener = null;
		mQueryListener = null;
		// Answers still due to this instance find null listeners and are dropped. The next
		// getInstance builds a new instance.
		instance = null;
	}

	@Override
	public void onUserDataResponse(boolean successful, String userId) {
		if (mDebug) Log.d(TAG, "user data: " + successful + " " + userId);
		// A failure is reported as 3, billing unavailable.
		if (mSetupListener != null) mSetupListener.onIabSetupFinished(new IapResult(successful ? 0 : 3, null));
	}

	@Override
	public void onPurchaseResponse(boolean successful, String sku, String receiptId) {
		if (mDebug) Log.d(TAG, "purchase: " + sku + " " + successful);
		if (mPurchaseListener != null) {
			// Any failure is reported as 1, user canceled, with no bean. A success gives purchase
			// state 0 with the receipt id as the token.
			mPurchaseListener.onIabPurchaseFinished(new IapResult(successful ? 0 : 1, null),
					successful ? new PurchaseBean(sku, 0, receiptId) : null);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(boolean successful, List<PurchasingService.Receipt> receipts) {
		Inventory inv = new Inventory();
		// Receipts that share a SKU collapse to the last one.
		for (PurchasingService.Receipt r : receipts) inv.addPurchase(new PurchaseBean(r.sku, r.canceled ? 2 : 0, r.receiptId));
		if (mDebug) Log.d(TAG, "purchase updates: " + receipts.size());
		// A failure is reported as 6, error, yet the inventory built from the receipts is still
		// passed.
		if (mQueryListener != null) mQueryListener.onQueryInventoryFinished(new IapResult(successful ? 0 : 6, null), inv);
	}
}
