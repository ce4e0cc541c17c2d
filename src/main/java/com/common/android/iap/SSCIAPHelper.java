/*
 * Connects in-app billing to two store back ends and three kinds of caller. The IapHelper back end
 * is used when the static platformCode is 32, and the Amazon-package Purchase back end otherwise.
 * The callers are Java listeners, native methods for Cocos2d-x, and Unity messages. Callers set
 * platformCode and debug mode, construct the helper, call initIAP, then onStartSetupBilling;
 * query, purchase and consume requests fail with code 11 until the setup callback sets
 * setupPrepared. Each request stores the caller's listener in a field and hands a private listener
 * to the back end, which updates PurchaseDatabase, sends analytics events and fans the result out.
 * Native and Unity reports fire only for requests started through the _Native entry points,
 * tracked by one-shot flags.
 */
package com.common.android.iap;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap_amazon.Purchase;
import com.common.android.iap_googleplay.IapHelper;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSCIAPHelper implements UnityIAPListener{
	private static final String TAG = "SSCIAPHelper";
	/**
	 * Static and shared by every instance, and read by initIAP, setup, query and purchase to pick
	 * the back end, so it must hold its final value before initIAP runs.
	 */
	public static int platformCode;
	/**
	 * Gates NativeSetupFinished and nativeFinalize; init_IAP_GP resets it to false.
	 */
	protected boolean mBNativeInited;
	protected String lastPurchaseKey;
	protected Purchase amazonPurchase;
	protected Context mContext;
	protected boolean mIsDebugMode;
	protected boolean setupPrepared;
	public IapHelper mHelper;
	/**
	 * Maps each SKU passed to onPurchase to its item type; finishedListener reads it to decide
	 * whether to consume, and the entry is removed once the purchase is recorded or consumed.
	 */
	private Map<String, String> cacheSkus;
	public static final String SKU_TYPE_MANAGE = "Managed";
	public static final String SKU_TYPE_UNMANAGE = "Unmanaged";
	/**
	 * Most recently constructed helper; the constructor overwrites it and destory clears it, so
	 * getInstance returns null after teardown.
	 */
	private static SSCIAPHelper instance = null;

	private UnityMessageListener unityMessageListener;
	private String gameObjName;

	public SSCIAPHelper(Context context) {
		mContext = context;
		cacheSkus = new HashMap<String, String>();
		setupPrepared = false;
		instance = this;
		// Routes Unity callbacks to this object's own JSON-sending implementations until
		// setUnityIAPListener replaces it.
		setUnityIAPListener(this);
	}

	public static SSCIAPHelper getInstance() {
		return instance;
	}

	/**
	 * Releases native state and both back ends, nulls their fields and clears the static instance.
	 */
	public void destory(){
		if(mBNativeInited){
			nativeFinalize();
		}
		if (mHelper != null) mHelper.dispose();
        mHelper = null;
        if(amazonPurchase != null){
        	amazonPurchase.destory();
        }
        amazonPurchase = null;
        instance = null;
	}
	
	/**
	 * Set by onQuery_Native; both native query reporters act only while it is true and then clear
	 * it, so one native query gets one report.
	 */
	protected boolean queryNative;
	private boolean bRestoreOrQuerry = true;
	
	/**
	 * Cocos2d-x receives the raw response code through queryFailed, while Unity receives
	 * OnRestoreFailed carrying the ResponseCode message text.
	 */
	private void nativeQuerryFailed(boolean localOnly, int responseCode) {
		if(queryNative == true) {
			if (AppPlateform.isCocos2dx()) {
				queryFailed(responseCode);
			} else if(AppPlateform.isUnity3D()){
				if(unityMessageListener != null){
					if(null != unityIAPListener) {
						unityIAPListener.OnRestoreFailed(ResponseCode.getMessage(responseCode));
					}
				}
			}
			queryNative = false;
		}
	}
	 
	/**
	 * Unity receives OnRestoreQuerrySuccess with the SKUs when the array has entries and
	 * OnNoRestore when it is null or empty; Cocos2d-x receives the array as it is, possibly null.
	 */
	private void nativeQuerrySuccess(String[] inventory) {
		if(queryNative == true) {
			if(AppPlateform.isCocos2dx()) {
				querySuccess(inventory);
			} else if(AppPlateform.isUnity3D()){
				if(unityMessageListener != null){
					List<String> temp = new ArrayList<String>();
					if(inventory != null && inventory.length > 0){
						for(int i =0; i< inventory.length; i++)
							temp.add(inventory[i]);
						if(!temp.isEmpty() && null != unityIAPListener) 
							unityIAPListener.OnRestoreQuerrySuccess(temp);
					}else{
						if(null != unityIAPListener) unityIAPListener.OnNoRestore(null);
					}
				}
			}
			queryNative = false;
		}
	} 
	
	/**
	 * Stores listener so _queryListener can forward to it later; the caller is answered either
	 * here synchronously, on failure or from local results, or afterwards through _queryListener.
	 */
	public void onQuery(boolean localOnly,  OnQueryListener listener) {
		queryListener = listener;
		if(!setupPrepared) {
			if(queryListener != null) queryListener.onQueryInventoryFinished(new IapResult(11, IapHelper.getResponseDesc(11)), null);
			nativeQuerryFailed(localOnly, 11);
			return ;
		}
		/*
		 * Query purchased items:
		 * 1. in google play, query the local database first; if it holds no purchased items and the
		 * network is available, query the server again.
		 * 2. in other stores, query the store directly.
		 */
		if(localOnly) {
			// On the IapHelper back end, purchased SKUs come from the SQLite table; the store is
			// asked only when that table is empty, debug logging is off and the network is up.
			if(platformCode == 32) {
				// search purchased items from local sqllite database .
				PurchaseDatabase mDb = new PurchaseDatabase(mContext);
				Cursor cursor = mDb.queryAllPurchasedItems();
				Inventory inventory = new Inventory();
				while(cursor.moveToNext()) {
					// Column 0 of each row is taken as the SKU.
					String key = cursor.getString(0);
					PurchaseBean itemInfo = new PurchaseBean(key);
					inventory.addPurchase(itemInfo);
				}
				cursor.close();
				mDb.close();
				// With debug logging on, an empty local table is reported as a successful empty
				// inventory instead of querying the store, which Unity then sees as OnNoRestore.
				if(!mHelper.isDebugLog() && inventory.getAllPurchases().isEmpty()) {
					// check network
					if(Utils.checkNetwork(mContext)) {
						mHelper.queryInventoryAsync(_queryListener);
					}
					else {
						if(queryListener!= null)queryListener.onQueryInventoryFinished(new IapResult(10, 
								IapHelper.getResponseDesc(10)), null);
						nativeQuerryFailed(localOnly, 11);
					}
				}
				else {
					if(queryListener != null)queryListener.onQueryInventoryFinished(new IapResult(0, null), inventory);
					nativeQuerrySuccess(convertInventory(inventory.getAllPurchases()));
				}
			}
			else {
				// query the store directly
				if(Utils.checkNetwork(mContext)) {
					// On the Amazon back end a local-only request still goes to the store, through
					// query, whereas the full path below calls restore.
					amazonPurchase.query(_queryListener);
				}
				else {
					if(queryListener!= null)queryListener.onQueryInventoryFinished(new IapResult(10, 
							IapHelper.getResponseDesc(10)), null);
					nativeQuerryFailed(localOnly, 11);
				}
			}
		}
		else {
			// Full query: code 32 uses queryInventoryAsync, code 33 uses restore when
			// amazonPurchase exists, and any other case is answered with the same codes as being
			// offline.
			if(Utils.checkNetwork(mContext)) {
				if(platformCode == 32) mHelper.queryInventoryAsync(_queryListener);
				else if(platformCode == 33 && amazonPurchase != null) {
					amazonPurchase.restore(_queryListener);
				}
				else {
					if(queryListener!= null) queryListener.onQueryInventoryFinished(new IapResult(10,
							IapHelper.getResponseDesc(10)), null);
					nativeQuerryFailed(localOnly, 11);
				}
			}
			else {
				if(queryListener!= null) queryListener.onQueryInventoryFinished(new IapResult(10,
						IapHelper.getResponseDesc(10)), null);
				nativeQuerryFailed(localOnly, 11);
			}
		}
	}
	
	/**
	 * Maps purchases to their SKUs in list order; a null list gives null, which
	 * nativeQuerrySuccess turns into OnNoRestore for Unity.
	 */
	private String[] convertInventory(List<PurchaseBean> list) {
		if(list!= null) {
			String[] result = new String[list.size()];
			for(int i=0; i<list.size(); i++) {
				result[i] = list.get(i).getSku();
			}
			return result;
		}
		else return null;
	}

	/**
	 * One-shot flag set by onPurchase_Native and cleared by whichever native purchase reporter
	 * runs first.
	 */
	protected boolean purchaseNative = false;
	
	/**
	 * Both native targets receive lastPurchaseKey rather than a SKU taken from the result.
	 */
	private void nativePurchaseFailed(int index) {
		if(purchaseNative) {
			if(AppPlateform.isCocos2dx()) {
                Log.d(TAG,"purchase failed,product_id = " + lastPurchaseKey + ",response_index = " + index);
				purchaseFailed(lastPurchaseKey, index);
			}else if(AppPlateform.isUnity3D()){
				if(unityMessageListener != null){
					if(null != unityIAPListener) 
						unityIAPListener.OnPurchaseFailed(lastPurchaseKey, index);
				}
			}
			purchaseNative = false;
		}
	}
	
	private void nativePurchaseSuccess(String item_id) {
		if(purchaseNative) {
			if(AppPlateform.isCocos2dx()) purchaseSuccess(item_id);
			else if(AppPlateform.isUnity3D()){
				if(unityMessageListener != null){
					if(null != unityIAPListener) 
						unityIAPListener.OnPurchaseSuccess(item_id);
				}
			}
			purchaseNative = false;
		}
	}
	
	/**
	 * Records the SKU and its type, then starts the store flow; the outcome arrives in
	 * finishedListener.
	 */
	public void onPurchase(String item, String itemType, OnPurchaseListener listener) {
		lastPurchaseKey = item;
		cacheSkus.put(item, itemType);
		purchaseListener = listener;
		if(!setupPrepared) {
			if(purchaseListener != null)purchaseListener.onIabPurchaseFinished(new IapResult(11, 
					IapHelper.getResponseDesc(11)), null);
			nativePurchaseFailed(11);
			return ;
		}
		if(Utils.checkNetwork(mContext)) {
			if(platformCode == 32) {
				// Casts mContext to Activity, so the helper must have been constructed with one on
				// this path.
				mHelper.launchPurchaseFlow((Activity)mContext , item, 1001, finishedListener, "android_id");
			}else if(platformCode == 33 && amazonPurchase != null) {
					PurchaseBean itemBean = new PurchaseBean(item);
					itemBean.mItemType = itemType;
					amazonPurchase.singlePurchase(itemBean, finishedListener);
			}
		}else {
			if(purchaseListener != null)purchaseListener.onIabPurchaseFinished(new IapResult(10, 
					IapHelper.getResponseDesc(10)), null);
			nativePurchaseFailed(11);
		}
	}
    
    /**
     * Needs mHelper, so it takes effect only after initIAP on the IapHelper back end; otherwise it
     * only logs an error.
     */
    public void setPublicKey(String publicKey) {
        if(mHelper != null){
        mHelper.setPublicKey(publicKey);
        }else{
        	Log.e(getClass().toString(),"mHelper is null!");
        }
    }
    
    /**
     * Starts back-end setup, finished by _setupListener. Code 32 needs mHelper from initIAP; other
     * codes fetch the Purchase instance again with the application context.
     */
    public void onStartSetupBilling() {
		if(platformCode == 32) mHelper.startSetup(_setupListener);
		else {
			amazonPurchase = Purchase.getInstance(mContext.getApplicationContext(), getDebugMode());
			amazonPurchase.onStartSetupBilling(_setupListener);
		}
	}
    
    /**
     * Implemented in native code; the purchase and query callbacks are reached only when
     * AppPlateform reports Cocos2d-x.
     */
    public native void purchaseSuccess(String item_id);
    public native void purchaseFailed(String item_id, int response_index);
	public native void NativeSetupFinished(boolean success);
	public native void querySuccess(String[] inventory);
	public native void queryFailed(int index);
	public native void consumeSuccess(String purchase);
	public native void consumeFailed(int responseCode, String purchase);
	
	/**
	 * Native entry point: sets the one-shot flag so finishedListener or _consumeListener reports
	 * through the native reporters, and passes no Java listener.
	 */
	public void onPurchase_Native(String item, String itemType) {
		purchaseNative = true;
		lastPurchaseKey = item;
		onPurchase(item, itemType, null);
	}
	
	public void onQuery_Native(boolean localOnly) {
		queryNative = true;
		onQuery(localOnly, null);
	}
	
	/**
	 * Both builders read getDebugMode, so setDebugMode has to be called before this.
	 */
	public void initIAP() {
		if (platformCode == 32) {
    		init_IAP_GP();
    	}else {
    		init_IAP_Amazon();
    	}
	}
	
	// Create the Google Play helper and apply the debug logging setting
    protected void init_IAP_GP() {
    	mHelper = new IapHelper(mContext);
        mHelper.enableDebugLogging(getDebugMode());
        mBNativeInited = false;
    }
    
    private void init_IAP_Amazon(){
    	// Casts mContext to Activity, so the helper must be constructed with one on this path.
    	amazonPurchase = Purchase.getInstance((Activity)mContext , getDebugMode());
    }

	/**
	 * Consumes through mHelper, answering the listener directly with 11 before setup or 10 without
	 * network; otherwise consumeAsync delivers the result.
	 */
	public void onConsumePurchase(PurchaseBean itemInfo, OnConsumeListener listener) {
		if(!setupPrepared) {
			if(listener != null) listener.onConsumeFinished(itemInfo, new IapResult(11, 
					IapHelper.getResponseDesc(11)));
			return ;
		}
		if(Utils.checkNetwork(mContext)) {
			mHelper.consumeAsync(itemInfo, listener);
		}
		else {
			if(listener != null) listener.onConsumeFinished(itemInfo, new IapResult(10,
					IapHelper.getResponseDesc(10)));
		}
	}
	
	/**
	 * Sets consumeNative so _consumeListener calls consumeSuccess or consumeFailed; the bean is
	 * built from the SKU alone.
	 */
	public void onConsumePurchase_native(String purchaseKey) {
		consumeNative = true;
		PurchaseBean itemInfo = new PurchaseBean(purchaseKey);
		onConsumePurchase(itemInfo, _consumeListener);
	}
	
	public void setSetupBillingListener(OnSetupListener listener) { 
		setupListener = listener;
		Log.i(TAG, "-----------------------------0000"+setupListener.toString() );
	}

	public boolean getDebugMode() {
		return mIsDebugMode;
	}
	public void setDebugMode(boolean mIsDebugMode) {
		this.mIsDebugMode = mIsDebugMode;
	}



	public void initNativeEnv () {
		nativeInit();
	}
	private native void nativeInit();
	private native void nativeFinalize();
	

	protected OnQueryListener queryListener;
	/**
	 * Shared callback for every store query: sends an analytics restore event, mirrors each
	 * purchase into PurchaseDatabase, reports to native or Unity, then forwards to the caller's
	 * listener.
	 */
	protected OnQueryListener _queryListener = new OnQueryListener() {
		@Override
		public void onQueryInventoryFinished(IapResult result, Inventory inv) {
			// Any non-zero response is logged as a network error, whatever its actual code.
			if(result.getResponse() == 0) {
				AnalyticsCenter.getInstace().sendEvent("iap", "restore", 
						"success", -1L);
			}
			else AnalyticsCenter.getInstace().sendEvent("iap", "restore", 
					"faild:network_error", -1L);
			if(result.isSuccess()) {
				List<PurchaseBean> invList = null;
				if(inv != null) invList = inv.getAllPurchases();
				if(invList != null && !(invList.isEmpty())) {
					PurchaseDatabase mDb = new PurchaseDatabase(mContext);
					for(PurchaseBean infoBean : invList) {
						// A purchase state of 2 stores flag 0 and any other state stores 1.
						if(infoBean.getPurchaseState() == 2) {
							mDb.updatePurchasedItem(infoBean.getSku(), 0);
						}else {
							mDb.updatePurchasedItem(infoBean.getSku(), 1);
						}
					}
					mDb.close();
				}
				// A null inventory is reported as null, which Unity sees as OnNoRestore.
				if(inv!= null && inv.getAllPurchases() != null) {
					nativeQuerrySuccess(convertInventory(inv.getAllPurchases()));
				}else {
					nativeQuerrySuccess(null);
				}
			}
			else{
				nativeQuerryFailed(false, result.getResponse());
			}
			// The caller's listener runs last, after the database has been updated.
			if(queryListener!= null) queryListener.onQueryInventoryFinished(result, inv);
		}
	};
	
	protected OnPurchaseListener purchaseListener;
	
	/**
	 * Handles every purchase result from both back ends and decides whether the item must be
	 * consumed before it is reported.
	 */
	private OnPurchaseListener finishedListener = new OnPurchaseListener() {
        @Override
        public void onIabPurchaseFinished(IapResult result, PurchaseBean info) {
        	// When the back end returns no purchase info, the SKU falls back to lastPurchaseKey.
        	if(result != null) {
        		String item_id = null;
        		if(info != null) {
        			item_id	= info.getSku();
        		} else {
        			item_id = lastPurchaseKey;
        		}
        		
        		if(result.isSuccess()) { 
        			Log.i(TAG, "purchase success: sku = " + item_id + "; type = " + cacheSkus.get(item_id));
        			PurchaseDatabase mDb = null;
        			// Unmanaged items on the IapHelper back end with debug logging off are
        			// consumed first, and _consumeListener reports their success later and removes
        			// the cache entry; every other success is stored with flag 1 and reported at
        			// once.
        			if (platformCode == 32 && 
    					!mHelper.isDebugLog() && 
    					cacheSkus.get(item_id).equals(SKU_TYPE_UNMANAGE)) {
        				onConsumePurchase(info, _consumeListener);
					}else{
						cacheSkus.remove(item_id);
						mDb = new PurchaseDatabase(mContext);
                        mDb.updatePurchasedItem(item_id, 1);
                        mDb.close();
                        if(purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, info);
                        nativePurchaseSuccess(item_id);
					}
        			// The analytics success event is sent in both branches, before any consume has
        			// finished.
        			AnalyticsCenter.getInstace().sendEvent("iap", "purchase", 
                    		"success;" + item_id, -1L);
        		}else {
        			if(purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, info);
        			nativePurchaseFailed(result.getResponse());
        			// Every failure is logged to analytics as a network error, regardless of the
        			// response code.
        			AnalyticsCenter.getInstace().sendEvent("iap", "purchase", 
                    		"faild:network_error;" + item_id, -1L);
        			if(cacheSkus != null && !cacheSkus.isEmpty()) {
        				Log.i(TAG, "purchase failed: sku = " + item_id + "; type = " + cacheSkus.get(item_id));
        			}
        		}
        	}
        	else {
        		// A null result is reported as code 6.
        		if(purchaseListener != null) purchaseListener.onIabPurchaseFinished(new IapResult(6, null), info);
        		nativePurchaseFailed(6);
        	}
        }
    };

    protected OnConsumeListener consumeListener;
	protected boolean consumeNative = false;
	/**
	 * Completes an unmanaged purchase or a native consume request. It also notifies
	 * purchaseListener and calls the native purchase reporters, so a purchase that needed
	 * consuming is reported only here; those reporters act only while purchaseNative is still set.
	 */
	private OnConsumeListener _consumeListener = new OnConsumeListener() {
		@Override
		public void onConsumeFinished(PurchaseBean bean, IapResult result) {
			if (result != null && result.isSuccess()) {
			    cacheSkus.remove(bean.getSku());
			    if(purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, bean);
				if(consumeListener != null) consumeListener.onConsumeFinished(bean, result);
				if(consumeNative) { 
					consumeSuccess(bean.getSku());
					consumeNative = false;
				}
                nativePurchaseSuccess(bean.getSku());
			} else {
                if(purchaseListener != null) {
                    purchaseListener.onIabPurchaseFinished(result, bean);
                }
				if(consumeListener != null) consumeListener.onConsumeFinished(bean, result);
				if(consumeNative) {
					// A null result is reported as code 6, matching finishedListener.
					consumeFailed(result == null ? 6 : result.getResponse(), bean.getSku());
					consumeNative = false;
				}
                nativePurchaseFailed(result == null ? 6 : result.getResponse());
			}
		}
	};
	
	protected OnSetupListener setupListener;
	private OnSetupListener _setupListener = new OnSetupListener() {
		@Override
		public void onIabSetupFinished(IapResult result) {
			Log.i(TAG, "-----------------------------0001"+setupListener );
			// Set even when setup failed, so later requests reach the back end instead of failing
			// with 11; NativeSetupFinished runs only when mBNativeInited is set.
			setupPrepared = true;
			if(setupListener != null) setupListener.onIabSetupFinished(result);
			if(mBNativeInited) NativeSetupFinished(result.isSuccess());
		}
	};
	
	public UnityMessageListener getUnityMessageListener() {
		return unityMessageListener;
	}
	
	public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
		this.unityMessageListener = unityMessageListener;
	}

	public String getGameObjName() {
		return gameObjName;
	}

	public void setGameObjName(String gameObjName) {
		this.gameObjName = gameObjName;
	}
	
	/**
	 * Each Unity callback sends a JSON payload, such as {"product_id":"sku"}, to the method of the
	 * same name on the game object named by getGameObjName.
	 */
	@Override
	public void OnPurchaseSuccess(String sku) {
		if(unityMessageListener != null){
			try {
				JSONObject json = new JSONObject();
				json.put("product_id", sku);
				String jsonString = json.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseSuccess", jsonString);	
			} catch (JSONException e) {
				e.printStackTrace();	
			}
		}
	}

	@Override
	public void OnPurchaseFailed(String sku, int rsp_index) {
		if(unityMessageListener != null){
			try {
				JSONObject json = new JSONObject();
				json.put("product_id", sku);
				json.put("response_index", rsp_index);
				String jsonString = json.toString();
				Log.d(TAG,jsonString);
				unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseFailed", jsonString);	
			} catch (JSONException e) {
				e.printStackTrace();	
			}
		}
	}

	@Override
	public void OnQuerySuccess(List<String> list) {
		// Sends nothing for a null or empty list; otherwise product_ids holds the SKUs as a JSON
		// array.
		if(unityMessageListener != null && list != null && !list.isEmpty()){
			try {
				JSONObject json = new JSONObject();
				json.put("product_ids", new JSONArray(list));
				String jsonString = json.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnQuerySuccess", jsonString);	
			} catch (JSONException e) {
				e.printStackTrace();	
			}
		}
	}
	
	/**
	 * Defaults to this object from the constructor; the native reporters call it only while
	 * unityMessageListener is also set.
	 */
	private UnityIAPListener unityIAPListener;
	public void setUnityIAPListener(UnityIAPListener listener) {
		unityIAPListener = listener;
	}

	@Override
	public void OnRestoreFailed(String sku) {

		if(unityMessageListener != null){
			try {
				JSONObject json = new JSONObject();
				json.put("product_id", sku);
				String jsonString = json.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnRestoreFailed", jsonString);	
			} catch (JSONException e) {
				e.printStackTrace();	
			}
		}
	
	}

	@Override
	public void OnRestoreSuccess(String sku) {
		if(unityMessageListener != null){
			try {
				JSONObject json = new JSONObject();
				json.put("product_id", sku);
				String jsonString = json.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnRestoreSuccess", jsonString);	
			} catch (JSONException e) {
				e.printStackTrace();	
			}
		}
	
	}
	
	@Override
	public void OnNoRestore(String sku) {
		if(unityMessageListener != null){
			unityMessageListener.sendMessage(getGameObjName(), "OnNoRestore", "");
		}
	}

	@Override
	public void OnRestoreQuerrySuccess(List<String> list) {
		if(unityMessageListener != null && list != null && !list.isEmpty()){
			try {
				JSONObject json = new JSONObject();
				json.put("product_ids", new JSONArray(list));
				String jsonString = json.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnRestoreQuerySuccess", jsonString);	
			} catch (JSONException e) {
				e.printStackTrace();	
			}
		}
	}
}
