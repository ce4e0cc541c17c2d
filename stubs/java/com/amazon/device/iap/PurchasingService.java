/*
 * Stand-in for the Amazon Appstore's in-app purchasing service (com.amazon.device.iap), which can't
 * be had here. Plain: user data comes back (setup succeeds), a purchase comes back not bought,
 * purchase updates list no receipt. Only code among the tests may set sPaid; then a purchase is
 * bought and its receipt is listed by later purchase updates.
 */
package com.amazon.device.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class PurchasingService {
	public interface PurchasingListener {
		void onUserDataResponse(boolean successful, String userId);

		void onPurchaseResponse(boolean successful, String sku, String receiptId);

		void onPurchaseUpdatesResponse(boolean successful, List<Receipt> receipts);
	}

	public static final class Receipt {
		public final String sku;
		public final String receiptId;
		public final boolean canceled;

		Receipt(String sku, String receiptId, boolean canceled) {
			this.sku = sku;
			this.receiptId = receiptId;
			this.canceled = canceled;
		}
	}

	static boolean sPaid;
	private static PurchasingListener sListener;
	private static final List<Receipt> sReceipts = new ArrayList<Receipt>();

	public static void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	public static void getUserData() {
		sListener.onUserDataResponse(true, "stand-in-user");
	}

	public static void purchase(String sku) {
		String receiptId = null;
		if (sPaid) {
			receiptId = "receipt." + sReceipts.size();
			sReceipts.add(new Receipt(sku, receiptId, false));
		}
		sListener.onPurchaseResponse(sPaid, sku, receiptId);
	}

	/** Lists every receipt (reset or not: the stand-in keeps no per-call cursor). */
	public static void getPurchaseUpdates(boolean reset) {
		sListener.onPurchaseUpdatesResponse(true, new ArrayList<Receipt>(sReceipts));
	}
}
