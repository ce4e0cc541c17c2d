/*
 * A single shared entry point that game code calls to reach device services. Most methods pass the
 * call to the SystemFunction singleton and return a fallback (false, null, 0 or -1) when that
 * singleton is absent. Sharing, the network-check flag and the more-games panel go instead through
 * Share, NetworkUtil and MoreGames, built from the stored Context. Results go back to the game by
 * one of three routes, picked by AppPlateform: a Unity message to the stored game object name, a
 * NetworkCheckLister callback, or SystemFunction's own notifier. The static destroy tears down the
 * related singletons and clears the instance, so the next getInstance builds a fresh one.
 */
package com.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.InternalUnityMsgListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.newsblast.NewsBlast;
import com.common.android.system.Share;
import com.common.android.system.SystemFunction;
import com.common.android.utils.NetworkUtil;
import com.common.android.view.LockMask;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalInterfaceManager {
	
	/**
	 * Callback for the ANDROID platform route; notifyNetworkStatus calls it only when isReady is
	 * true.
	 */
	public static interface NetworkCheckLister {
		public void onNetworkIsReady();
	}

	private static final String Tag = "UnityInternalManager";
	/**
	 * getVersion reports this string with the prefix "InternalSDK:" in front of it.
	 */
	private static final String SDK_VERSION = "test-internal_sdk-android-lib-v1.0.9.1";
	
	/**
	 * This listener and gameObjectName together form the Unity route; set both before share
	 * results are expected, because handleActivityResult sends nothing unless both are non-null.
	 */
	private UnityMessageListener unityMessageListener;
	private String gameObjectName;
	
	private NetworkCheckLister networkCheckLister;
	/**
	 * The network-flag and share methods cast this to Activity, so the first getInstance call must
	 * pass an Activity or those methods throw ClassCastException.
	 */
	private Context context;
	private static InternalInterfaceManager instance;
	private InternalUnityMsgListener internalUnityMsgListener;
	
	private InternalInterfaceManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later arguments are ignored until destroy sets
	 * instance back to null.
	 */
	public static InternalInterfaceManager getInstance(Context context) {
		if (instance == null) {
			instance = new InternalInterfaceManager(context);
		}
		return instance;
	}
	
	public UnityMessageListener getUnityMessageListener() {
		return unityMessageListener;
	}
	public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
		this.unityMessageListener = unityMessageListener;
	}	
	
	public void setGameObjectName(String gameObjectName) {
		this.gameObjectName = gameObjectName;
	}

	public String getGameObjectName() {
		return gameObjectName;
	}
	
	public NetworkCheckLister getNetworkCheckLister() {
		return networkCheckLister;
	}
	
	public void setNetworkCheckLister(NetworkCheckLister networkCheckLister) {
		this.networkCheckLister = networkCheckLister;
	}
	
	public boolean isAllowedToCheckNetwork() {
		// Each call looks up the NetworkUtil for the stored context and reads the flag from it, so
		// the flag lives in NetworkUtil, not here.
		return NetworkUtil.getInstance((Activity) context).isAllowedToCheckNetwork();
	}
	
	public void setAllowedToCheckNetwork(boolean b) {
		NetworkUtil.getInstance((Activity) context).setAllowedToCheckNetwork(b);
	}
	
	/**
	 * This method and every other SystemFunction forwarder below first check getInstance() and do
	 * nothing when it is null, so calls made before that singleton exists are dropped without
	 * error.
	 */
	public void doNewsBlast() {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().newsBlast();
		}
	}
	
    public void rateUs() {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().rateUs();
    	}
    }
    
    public void dissmissRateUs() {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().dismissRateUs();
    	}
    }
        
    public boolean isRated() {
    	if (SystemFunction.getInstance() != null) {
    		return SystemFunction.getInstance().isRate();
    	}
		// False here can mean either "not rated" or "SystemFunction missing"; the two cases cannot
		// be told apart.
		return false;
    }

    public void openUrl(String url) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().openUrl(url);
    	}
    }
    
    public void sendMailByIntent(String subject, String content) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().sendMailByIntent(subject, content);
    	}
    }
    
    public void popAlertDialog(String content) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().popAlertDialog(content);
    	}
    }
    
    public void makeToast(String content) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().makeToast(content);
    	}
    }
    
    public String getSdCardPath() {
    	if (SystemFunction.getInstance() != null) {
    		return SystemFunction.getInstance().getSdCardPath();
    	}
		// Null when SystemFunction is missing, so callers must check before building paths from
		// the result.
		return null;
    }
    
    public void go2MarketDetail(String packageName) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().go2MarketDetail(packageName);
    	}
    }
    
    public void sendEmailAndAssetPic(String emailPath, String title, String content) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().sendEmailAndAssetPic(emailPath, title, content);
    	}
    }
    
    public void sendEmailAndFilePic(String emailPath, String title, String content) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().sendEmailAndFilePic(emailPath, title, content);
    	}
    }
    
    public boolean checkNetworkAvailable() {
    	if (SystemFunction.getInstance() != null) {
    		return SystemFunction.getInstance().checkNetworkAvailable();
    	}
		return false;
    }
    
    public boolean isTablet() {
    	if (SystemFunction.getInstance() != null) {
    		return SystemFunction.getInstance().isTablet();
    	}
		return false;
    }
    
    public float densityScale() {
    	if (SystemFunction.getInstance() != null) {
    		return SystemFunction.getInstance().densityScale();
    	}
		// Returns 0 when SystemFunction is missing, so a caller that divides by this scale must
		// guard against zero.
		return 0;
    }
    
    public void endSession() {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().endSession();
    	}
    }
    
    public void refreshDCIM(String path) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().refreshDCIM(path);
    	}
    }
    
    public int listAssetFiles(String path) {
    	if (SystemFunction.getInstance() != null) {
    		return SystemFunction.getInstance().listAssetFiles(path);
    	}
		// Returns -1 when SystemFunction is missing, a value callers can test for apart from the
		// delegate's own result.
		return -1;
    }
    
    public void showMoreGame() {
    	if (context != null) {
    		if (MoreGames.getInstance(context) != null) {
    			// Always shows the bounce animation, passed by its ordinal, with null as the
    			// second argument; nothing happens when context is null.
    			MoreGames.getInstance(context).show(MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
    		}
    	}
    }
    
    /**
     * handle share callback result which sends to listener
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	// 161 is the share request code
    	if (requestCode == Share.REQ_CODE_SHARE) {
    		// send to listener
    		if (unityMessageListener != null && gameObjectName != null) {
    			// The message is sent whatever resultCode and data hold, and the payload is always
    			// {"share_type":"0"}.
    			JSONObject jsonObj = new JSONObject();
    			try {
					// JSONException is a checked exception and must be caught, even though putting
					// a String under this literal key does not trigger it here.
					jsonObj.put("share_type", String.valueOf(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			String msg = jsonObj.toString();
    			// The Unity side receives this as the method name "OnShareSuccessed" on the game
    			// object named by gameObjectName.
    			unityMessageListener.sendMessage(gameObjectName, "OnShareSuccessed", msg);
    		}
    	}
    }
    
    /**
     * Share an image
     */
    public void shareImageTo(int shareType, byte[] imgData, String title, String message) {
    	// The Share helper is obtained for the stored context cast to Activity; shareVideoTo below
    	// follows the same path.
    	Share.getInstance((Activity) context).shareImageTo(shareType, imgData, title, message);
    }
    
    /**
     * Share a video
     */
    public void shareVideoTo(int shareType, byte[] videoData, String title, String message) {
    	Share.getInstance((Activity) context).shareVideoTo(shareType, videoData, title, message);
    }
    
    public void setNeedRateUsDlg(boolean need) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().setNeedRateUsDlg(need);
    	}
    }
    
    public void showNetworkAlertDlg() {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().showNetworkAlertDialog();
    	}
    }
    
    public void setNetworkIsReady(boolean isReady) {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().setNetworkIsReady(isReady);
    	}
    }
    
    public boolean isNetworkIsReady() {
    	if (SystemFunction.getInstance() != null) {
    		return SystemFunction.getInstance().isNetworkIsReady();
    	}
    	return false;
    }
    
    public boolean isResumedFromInAppActivity() {
    	if (SystemFunction.getInstance() != null) {
    		return SystemFunction.getInstance().isResumedFromInAppActivity();
    	}
    	return false;
    }
    
    public void showLoadingView() {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().showLoadingView();
    	}
    }
    
    public void closeLoadingView() {
    	if (SystemFunction.getInstance() != null) {
    		SystemFunction.getInstance().closeLoadingView();
    	}
    }
    
    /**
     * Notify the game of the network status, depending on the platform
     */
    public void notifyNetworkStatus(boolean isReady) {
    	// The platform is read again on every call. On every branch a false isReady sends nothing,
    	// and an unknown platform also does nothing.
    	int senderPlateform = AppPlateform.getPlateform();
    	switch (senderPlateform) {
			case AppPlateform.UNITY3D:
				if (isReady) {
					if (getUnityMessageListener() != null) {
						// The Unity message has an empty payload; only the method name
						// "OnNetworkIsReady" carries meaning.
						getUnityMessageListener().sendMessage(getGameObjectName(), "OnNetworkIsReady", "");
					}
				}
				break;
			case AppPlateform.ANDROID:
				if (isReady) {
					if (getNetworkCheckLister() != null) {
						getNetworkCheckLister().onNetworkIsReady();
					}
				}
				break;
			case AppPlateform.COCOS2DX:
				if (isReady) {
					if (SystemFunction.getInstance() != null) {
						SystemFunction.getInstance().notifyNetworkIsReady();
					}
				}
				break;

			default:
				break;
		}
    }
    
    public static void destroy() {
    	// This method is static, so it runs even without a live instance. Each singleton is looked
    	// up with a no-argument getInstance and is skipped when that returns null.
    	if (SystemFunction.getInstance() != null){
			SystemFunction.getInstance().destroy();
		}
		if (MoreGames.getInstance() != null){
			MoreGames.getInstance().destroy();
		}
		if (NetworkUtil.getInstance() != null){
			NetworkUtil.getInstance().destroy();
		}
		if (NewsBlast.getInstance() != null){
			NewsBlast.getInstance().destroy();
		}
		if (SSCIAPHelper.getInstance() != null){
			SSCIAPHelper.getInstance().destory();
		}
		// LockMask is torn down on every call, with no null check.
		LockMask.destroy();
		/* clear instance */
		instance = null;
    }
    
    public static String getVersion() {
    	// For example, this returns "InternalSDK:" followed directly by the value of SDK_VERSION.
    	return "InternalSDK:" + SDK_VERSION;
    }

}
