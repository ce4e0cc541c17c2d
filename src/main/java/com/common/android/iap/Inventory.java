/*
 * Queries fill it through addPurchase, and listeners read it back through getAllPurchases.
 */
package com.common.android.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The purchases a query found, one per SKU. */
public class Inventory {
	Map<String, PurchaseBean> mPurchaseMap = new LinkedHashMap<String, PurchaseBean>();

	/**
	 * A repeated SKU replaces the earlier bean but keeps the position where that SKU was first
	 * added.
	 */
	public void addPurchase(PurchaseBean p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public List<PurchaseBean> getAllPurchases() {
		return new ArrayList<PurchaseBean>(mPurchaseMap.values());
	}
}
