/*
 * Purchase, query and consume need startSetup to have succeeded first; dispose undoes that. Each
 * method throws the failures it detects as IapException and catches them itself, so they reach the
 * caller as the IapResult given to its listener. launchPurchaseFlow and handleActivityResult share
 * mRequestCode and mPurchaseListener: the first records the pending purchase, and the second
 * reports it once. Setup, query and consume call their listener before returning.
 */
package com.common.android.iap_googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.common.android.iap.IapResult;
import com.common.android.iap.Inventory;
import com.common.android.iap.OnConsumeListener;
import com.common.android.iap.OnPurchaseListener;
import com.common.android.iap.OnQueryListener;
import com.common.android.iap.OnSetupListener;
import com.common.android.iap.PurchaseBean;
import com.common.android.iap.ResponseCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) for SSCIAPHelper: setup, the purchase
 * flow (its result comes back through the activity's onActivityResult into handleActivityResult),
 * the query of owned items and consumption. A purchase is accepted only when its signature
 * verifies against the app's public key.
 */
public class IapHelper {
	private static final String TAG = "IapHelper";
	/**
	 * Billing API version passed to every service call.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Every call works with in-app items of this type.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";

	Context mContext;
	InAppBillingService mService;
	boolean mDebugLog = false;
	/**
	 * Set only by a successful startSetup and cleared by dispose; checkSetupDone reads it.
	 */
	boolean mSetupDone = false;
	/**
	 * The app's base64 X.509 public key. While it is null or empty, no purchase verifies.
	 */
	String mSignatureBase64;
	/**
	 * Request code of the purchase in flight, set by launchPurchaseFlow and matched by
	 * handleActivityResult.
	 */
	int mRequestCode;
	OnPurchaseListener mPurchaseListener;

	public IapHelper(Context ctx) {
		// The application context is kept, so the helper holds no activity.
		mContext = ctx.getApplicationContext();
	}

	public static String getResponseDesc(int code) {
		return ResponseCode.getMessage(code);
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean isDebugLog() {
		return mDebugLog;
	}

	public void setPublicKey(String base64PublicKey) {
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(OnSetupListener listener) {
		IapResult result;
		try {
			mService = InAppBillingService.getInstance();
			// Any non-zero answer becomes the thrown result's code, and mSetupDone stays false.
			int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
			if (response != 0) throw new IapException(response, "Error checking for billing v3 support.");
			mSetupDone = true;
			result = new IapResult(0, "Setup successful.");
		} catch (IapException e) {
			result = e.getResult();
		}
		logDebug("Setup finished: " + result.getMessage());
		// The listener hears the result before startSetup returns.
		if (listener != null) listener.onIabSetupFinished(result);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseListener listener, String payload) {
		try {
			checkSetupDone("launchPurchaseFlow");
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0) throw new IapException(response, "Unable to buy item " + sku);
			// Stored only once the buy intent is good. A second launch before the first returns
			// replaces the pending listener, so the first never hears back.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result returns only if the activity forwards this request code; LaunchActivity
			// forwards 1001 alone.
			act.startActivityForResult((Intent) buyIntentBundle.getParcelable("BUY_INTENT"), requestCode);
		} catch (IapException e) {
			// A refused buy intent goes straight to the listener with a null purchase, leaving the
			// pending state untouched.
			if (listener != null) listener.onIabPurchaseFinished(e.getResult(), null);
		}
	}

	/** The purchase flow's result, forwarded from the activity's onActivityResult; false if not ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or one that arrives with nothing pending, is left to
		// the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnPurchaseListener listener = mPurchaseListener;
		// Cleared before reporting, so a repeated result for the same request is ignored.
		mPurchaseListener = null;
		IapResult result;
		PurchaseBean purchase = null;
		try {
			// Null data counts as canceled, and data without RESPONSE_CODE counts as ERROR (6).
			int response = data == null ? ResponseCode.USER_CANCELED : data.getIntExtra("RESPONSE_CODE", ResponseCode.ERROR);
			if (resultCode != Activity.RESULT_OK || response != 0) {
				// Example: RESULT_CANCELED with response 0 is reported as 1, user canceled, while
				// a response of 7 is reported as 7.
				throw new IapException(response == 0 ? ResponseCode.USER_CANCELED : response, "Purchase not bought.");
			}
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// An unverified purchase is reported as VERIFICATION_FAILED (-1003) with no bean.
			if (!verifyPurchase(purchaseData, signature)) {
				throw new IapException(ResponseCode.VERIFICATION_FAILED, "Signature verification failed.");
			}
			// Data that cannot be parsed fails with BAD_RESPONSE (-1002) through toPurchase.
			purchase = toPurchase(purchaseData);
			result = new IapResult(0, "Success");
		} catch (IapException e) {
			result = e.getResult();
		}
		logDebug("Purchase finished: " + result.getMessage());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(OnQueryListener listener) {
		// The inventory is passed even on failure, either empty or holding the purchases added
		// before the failure.
		Inventory inv = new Inventory();
		IapResult result;
		try {
			checkSetupDone("queryInventory");
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != 0) throw new IapException(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data list and the signature list are paired by index.
			for (int i = 0; i < dataList.size(); i++) {
				// A purchase whose signature fails is dropped silently and the query still
				// succeeds. One that fails to parse ends the query with BAD_RESPONSE.
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) inv.addPurchase(toPurchase(dataList.get(i)));
			}
			result = new IapResult(0, "Inventory refresh successful.");
		} catch (IapException e) {
			result = e.getResult();
		}
		if (listener != null) listener.onQueryInventoryFinished(result, inv);
	}

	public void consumeAsync(PurchaseBean purchase, OnConsumeListener listener) {
		IapResult result;
		try {
			checkSetupDone("consume");
			// A bean with no token, such as one built from the SKU alone or parsed without
			// purchaseToken, gets its token looked up among owned items. If nothing matches, null
			// is sent.
			String token = TextUtils.isEmpty(purchase.getToken()) ? ownedToken(purchase.getSku()) : purchase.getToken();
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != 0) throw new IapException(response, "Error consuming sku " + purchase.getSku());
			result = new IapResult(0, "Successful consume of sku " + purchase.getSku());
		} catch (IapException e) {
			result = e.getResult();
		}
		// The listener receives the same bean it was given, together with the result.
		if (listener != null) listener.onConsumeFinished(purchase, result);
	}

	/** The token of the owned purchase of sku (a bean built from the SKU alone carries none), or null. */
	private String ownedToken(String sku) throws IapException {
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		// A failed lookup yields null rather than an error. The first owned purchase with a
		// matching SKU wins.
		if (owned.getInt("RESPONSE_CODE") != 0) return null;
		for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
			PurchaseBean p = toPurchase(data);
			if (p.getSku().equals(sku)) return p.getToken();
		}
		return null;
	}

	public void dispose() {
		// Afterwards purchase, query and consume report SETUP_NOT_FINISHED (11) until startSetup
		// runs again, and a pending purchase result is ignored.
		mSetupDone = false;
		mService = null;
		mPurchaseListener = null;
	}

	private void checkSetupDone(String operation) throws IapException {
		if (!mSetupDone) throw new IapException(ResponseCode.SETUP_NOT_FINISHED, "Can't perform operation: " + operation);
	}

	private PurchaseBean toPurchase(String purchaseData) throws IapException {
		try {
			JSONObject o = new JSONObject(purchaseData);
			// productId is required. A missing purchaseState reads as 0 and a missing
			// purchaseToken as an empty string, which consumeAsync then looks up.
			return new PurchaseBean(o.getString("productId"), o.optInt("purchaseState"), o.optString("purchaseToken"));
		} catch (JSONException e) {
			throw new IapException(ResponseCode.BAD_RESPONSE, "Failed to parse purchase data.", e);
		}
	}

	/** True when signature is the store's SHA1withRSA signature of purchaseData under the app's public key. */
	private boolean verifyPurchase(String purchaseData, String signature) {
		// Missing data, key or signature fails at once, without any decoding.
		if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// The key is decoded on every call. Bad key or signature encodings and crypto errors
			// are caught and count as a failure.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the purchase JSON exactly as received.
			sig.update(purchaseData.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return true;
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification error: " + e);
		}
		Log.e(TAG, "Signature verification failed.");
		return false;
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
