package com.common.android.iap;

/**
 * One purchase: its SKU, the store's purchase state (0 bought, 1 canceled, 2 refunded) and the
 * token that consumes it. mItemType is SSCIAPHelper's SKU type (Managed / Unmanaged).
 */
public class PurchaseBean {
	String mItemType;
	String mSku;
	int mPurchaseState;
	String mToken;

	public PurchaseBean(String sku) {
		mSku = sku;
	}

	public PurchaseBean(String sku, int purchaseState, String token) {
		mSku = sku;
		mPurchaseState = purchaseState;
		mToken = token;
	}

	public String getSku() { return mSku; }

	public int getPurchaseState() { return mPurchaseState; }

	public String getToken() { return mToken; }
}
