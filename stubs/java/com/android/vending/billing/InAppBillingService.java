/*
 * Stand-in for Google Play's in-app billing service (the Play Store's IInAppBillingService), which
 * can't be had here. Plain: billing is supported, the buy screen (BuyActivity) comes back not
 * bought (the user cancelled), nothing is owned, consuming an item not owned fails (8). Only code
 * among the tests may set sPaid; then a purchase is bought, signed with this store's key
 * (getPublicKey, as the Play Console shows it) and owned until consumed.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService {
	static boolean sPaid;
	private static InAppBillingService sInstance;
	private KeyPair mKeys;
	/** token -> {purchase data, signature} */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	public static synchronized InAppBillingService getInstance() {
		if (sInstance == null) sInstance = new InAppBillingService();
		return sInstance;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", new Intent().setClassName(packageName, BuyActivity.class.getName())
				.putExtra("sku", sku).putExtra("packageName", packageName).putExtra("payload", developerPayload));
		return b;
	}

	/** The buy screen's answer to a buy intent: the data it finishes with (RESPONSE_CODE 1: cancelled). */
	synchronized Intent buy(Intent request) {
		Intent data = new Intent();
		if (!sPaid) return data.putExtra("RESPONSE_CODE", 1);
		try {
			String token = "token." + System.nanoTime();
			String json = new JSONObject().put("orderId", "order." + mOwned.size())
					.put("packageName", request.getStringExtra("packageName"))
					.put("productId", request.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0).put("developerPayload", request.getStringExtra("payload"))
					.put("purchaseToken", token).toString();
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(keys().getPrivate());
			s.update(json.getBytes("UTF-8"));
			String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
			mOwned.put(token, new String[] { json, signature });
			return data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
					.putExtra("INAPP_DATA_SIGNATURE", signature);
		} catch (Exception e) {
			return data.putExtra("RESPONSE_CODE", 6);
		}
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] p : mOwned.values()) {
			data.add(p[0]);
			signatures.add(p[1]);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}

	/** The app's licence key (base64 X.509 RSA public key) that verifies this store's signatures. */
	public synchronized String getPublicKey() {
		return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
	}

	private KeyPair keys() {
		try {
			if (mKeys == null) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				mKeys = g.generateKeyPair();
			}
			return mKeys;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
