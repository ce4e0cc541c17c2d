/*
 * Callbacks that carry purchase, query and restore outcomes toward Unity; SSCIAPHelper implements
 * them by sending JSON messages.
 */
package com.common.android.iap;

import java.util.List;

/**
 * 客户端与unity3的接口
 */
public interface UnityIAPListener  {
	//购买成功
	void OnPurchaseSuccess(String sku);
	//购买失败
	void OnPurchaseFailed(String sku,int rsp_index);
	
	void OnQuerySuccess(List<String> list);
	
	void OnRestoreFailed(String msg);
	void OnRestoreSuccess(String msg);
	void OnNoRestore(String msg);
	void OnRestoreQuerrySuccess(List<String> list);

}
