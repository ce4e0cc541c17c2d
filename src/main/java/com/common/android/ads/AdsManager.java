/*
 * Routes integer ad-type codes from callers to the per-format ad singletons (BannerAds, RectAds,
 * InterstitialAds, RewardedAds) and forwards their events to a Unity listener as JSON messages.
 * setup must run first. It configures each format chosen by the bit flags: the Java singletons on
 * Android or Unity, with this object as their listener on Unity, and the JNI counterparts
 * otherwise. It then starts a daemon Timer that every five seconds posts a message to a
 * main-looper Handler. That handler retries the head of the banner queue, which cacheToQueue and
 * removeFromQueue maintain under this object's lock, and the static destroy tears everything down
 * and clears the shared instance.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.ads.platform.multiple.SingleRect;
import com.common.android.ads.platform.multiple.SingleReward;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager implements AdsListenerWithRewarded {
	private static final String TAG = "AdsManager";
	/**
	 * Single shared manager, created lazily by getInstance and cleared by the static destroy.
	 */
	private static AdsManager instance;
	/**
	 * Pending ads per format, kept free of duplicates by cacheToQueue; handleRequestInQueue drains
	 * only the banner list.
	 */
	private List<SingleBanner> cacheBannersQueue = new ArrayList<SingleBanner>();
	private List<SingleInterstitial> cacheInterstitialsQueue = new ArrayList<SingleInterstitial>();
	private List<SingleReward> cacheRewardsQueue = new ArrayList<SingleReward>();
	private List<SingleRect> cacheRectsQueue = new ArrayList<SingleRect>();
	private Context context;
	private Timer mTimer;
	private boolean mRunning = true;
	private Thread mThread;
	/**
	 * Main-looper handler that receives the timer ticks; it is null before setup and after
	 * releaseTimerAndHandler.
	 */
	private Handler mHandler;

	/**
	 * Bit flags combined with | into setup's adFlags, each tested on its own by (adFlags & flag)
	 * == flag. For example, AD_BANNER | AD_REWARDED = 1 + 16 = 17 enables only banner and
	 * rewarded; setup tests banner, rect, interstitial and rewarded.
	 */
	public static final int AD_BANNER = 1 << 0;
	public static final int AD_RECT = 1 << 1;
	public static final int AD_INTERSTITIAL = 1 << 2;
	public static final int AD_REWARDED = 1 << 4;
	public static final int AD_NATIVEBANNER = 1 << 5;

	/**
	 * Receiver of the JSON event messages; when it is null the listener callbacks only log.
	 */
	private UnityMessageListener unityMessageListener;

	/**
	 * Target name passed as the first argument of every sendMessage call.
	 */
	private String gameObjName;

	private AdsManager(Context context) {
		this.context = context;
	}

	/**
	 * Not synchronized. The context from the first call is kept, and later arguments are ignored
	 * until destroy clears the instance.
	 */
	public static  AdsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdsManager(context);
		}
		return instance;
	}

	/**
	 * Reads the cross-promotion app ID and signature from manifest metadata and starts Chartboost
	 * with them. The log shows the signature as *** when it is non-empty. The cast requires
	 * context to be an Activity.
	 */
	private void cbcpConfig() {
		String appId = AdsTools.getMetaData(context, "Crosspromotion AppID");
		String appSignature = AdsTools.getMetaData(context, "Crosspromotion Signature");
		String msg = "APP_ID_KEY :" + appId + "; APP_SIGNATURE :" + (TextUtils.isEmpty(appSignature) ? "" : "***");
		Log.d(TAG, "CBCP cofing:" + msg);
		Chartboost.startWithAppId((Activity) context, appId, appSignature);
	}

	/**
	 * Later calls do not create a second timer or handler, because initTimerAndHandler only builds
	 * what is still null.
	 */
	public void setup(@NonNull int adFlags, @NonNull boolean isDebug) {
		AdsLog.d(context, TAG, "----------Ads sdk setup------------");
		// On Unity this manager becomes each format's listener, so ad events come back here and
		// are relayed to Unity; on plain Android no listener is set.
		if (AppPlateform.isAndroid() || AppPlateform.isUnity3D()) {
			if ((adFlags & AdsManager.AD_BANNER) == AdsManager.AD_BANNER) {
				BannerAds.getInstance(context).setDebugMode(isDebug);
				if (AppPlateform.isUnity3D()) {
					BannerAds.getInstance(context).setAdsListener(this);
				}
			}
			if ((adFlags & AdsManager.AD_RECT) == AdsManager.AD_RECT) {
				RectAds.getInstance(context).setDebugMode(isDebug);
				if (AppPlateform.isUnity3D()) {
					RectAds.getInstance(context).setAdsListener(this);
				}
			}
			if ((adFlags & AdsManager.AD_INTERSTITIAL) == AdsManager.AD_INTERSTITIAL) {
				InterstitialAds.getInstance(context).setDebugMode(isDebug);
				if (AppPlateform.isUnity3D()) {
					InterstitialAds.getInstance(context).setAdsListener(this);
				}
			}
			if ((adFlags & AdsManager.AD_REWARDED) == AdsManager.AD_REWARDED) {
				RewardedAds.getInstance(context).setDebugMode(isDebug);
				if (AppPlateform.isUnity3D()) {
					RewardedAds.getInstance(context).setAdsListener(this);
				}
			}
		} else {
			// Other platforms go through the JNI wrappers, which only receive debug mode and have
			// no rect case.
			if ((adFlags & AdsManager.AD_BANNER) == AdsManager.AD_BANNER) {
				BannerAdsJni.getInstance(context).setDebugMode(isDebug);
			}
			if ((adFlags & AdsManager.AD_INTERSTITIAL) == AdsManager.AD_INTERSTITIAL) {
				InterstitialAdsJni.getInstance(context).setDebugMode(isDebug);
			}
			if ((adFlags & AdsManager.AD_REWARDED) == AdsManager.AD_REWARDED) {
				RewardedAdsJni.getInstance(context).setDebugMode(isDebug);
			}
		}
		// Runs in both branches, so queued banners are retried whatever the platform.
		initTimerAndHandler();
	}

	public UnityMessageListener getUnityMsgLister() {
		return unityMessageListener;
	}

	public void setUnityMsgLister(UnityMessageListener listener) {
		unityMessageListener = listener;
	}

	/**
	 * The no-argument getInstance is null-checked, so formats that setup never created are
	 * skipped. Chartboost is started after the preloads.
	 */
	public void preloadAll() {
		if (BannerAds.getInstance() != null) {
			BannerAds.getInstance().preload();
		}
		if (RectAds.getInstance() != null) {
			RectAds.getInstance().preload();
		}
		if (InterstitialAds.getInstance() != null) {
			InterstitialAds.getInstance().preload();
		}
		if (RewardedAds.getInstance() != null) {
			RewardedAds.getInstance().preload();
		}
		
		cbcpConfig();

	}

	/**
	 * @deprecated
	 * @param adTypeValue
	 */
	@Deprecated
	protected void preloadAd(int adTypeValue) {
		// Unknown codes become AdTypeNone and reach the no-op branch.
		AdType type = getAdType(adTypeValue);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null) {
				BannerAds.getInstance().preload();
			}
			break;
		case AdTypeRectAds:
			if (RectAds.getInstance() != null) {
				RectAds.getInstance().preload();
			}
			break;
		case AdTypeInterstitialAds:
			if (InterstitialAds.getInstance() != null) {
				InterstitialAds.getInstance().preload();
			}
			break;
		case AdTypeRewardedAds:
			if (RewardedAds.getInstance() != null) {
				RewardedAds.getInstance().preload();
			}
			break;
		case AdTypeNativeAds:
		case AdTypeNone:
		default:
			break;
		}
	}

	/**
	 * Returns true once a banner's show is called, since that result is not checked. For
	 * interstitial and rewarded it returns their show result, and false for rect, native, none,
	 * unknown codes or a missing singleton.
	 */
	public boolean showAd(int adTypeValue) {

		AdType type = getAdType(adTypeValue);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null) {
				BannerAds.getInstance().show();
				return true;
			}
			break;
		case AdTypeInterstitialAds:
			if (InterstitialAds.getInstance() != null) {
				return InterstitialAds.getInstance().show();
			}
			break;
		case AdTypeRewardedAds:
			if (RewardedAds.getInstance() != null) {
				return RewardedAds.getInstance().show();
			}
			break;
		case AdTypeNativeAds:
		case AdTypeNone:
		case AdTypeRectAds:
		default:
			break;
		}
		return false;
	}

	/**
	 * Destroys each existing ad singleton but, unlike the static destroy, leaves the timer running
	 * and the shared instance in place.
	 */
	public void destory() {
		if (BannerAds.getInstance() != null) {
			BannerAds.getInstance().onDestroy();
		}
		if (RectAds.getInstance() != null) {
			RectAds.getInstance().onDestroy();
		}
		if (InterstitialAds.getInstance() != null) {
			InterstitialAds.getInstance().onDestroy();
		}
		if (RewardedAds.getInstance() != null) {
			RewardedAds.getInstance().onDestroy();
		}
	}

	/**
	 * Only banners can be removed; every other code is ignored.
	 */
	public void removeAd(int adTypeValue) {
		AdType type = getAdType(adTypeValue);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null) {
				BannerAds.getInstance().remove();
			}
			break;
		case AdTypeInterstitialAds:
		case AdTypeRewardedAds:
		case AdTypeNativeAds:
		case AdTypeRectAds:
		case AdTypeNone:
		default:
			break;
		}
	}

	/**
	 * @deprecated
	 * @param hidden
	 */
	@Deprecated
	protected void setHidden(int adTypeValue, boolean hidden) {
		// Visibility is the negation of hidden: hidden=true calls setVisible(false).
		AdType type = getAdType(adTypeValue);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null) {
				BannerAds.getInstance().setVisible(!hidden);
			}
			break;
		case AdTypeInterstitialAds:
		case AdTypeRewardedAds:
		case AdTypeNativeAds:
		case AdTypeNone:
		case AdTypeRectAds:
		default:
			break;
		}
	}

	/**
	 * The layout value is passed unchanged to the banner, and only for the banner code.
	 */
	public void setBannerPosition(int adTypeValue, int layout) {
		AdType type = getAdType(adTypeValue);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null) {
				BannerAds.getInstance().setLayout(layout);
			}
			break;
		case AdTypeInterstitialAds:
		case AdTypeRewardedAds:
		case AdTypeNativeAds:
		case AdTypeNone:
		case AdTypeRectAds:
		default:
			break;
		}
	}

	/**
	 * Both coordinates are passed straight to the banner, if one exists.
	 */
	public void setBannerPositionXY(int x, int y) {
		if (BannerAds.getInstance() != null) {
			BannerAds.getInstance().setPosition(x, y);
		}
	}

	public void setBannerPositionY(int y) {
		if (BannerAds.getInstance() != null) {
			BannerAds.getInstance().setPositionVertical(y);
		}
	}

	/**
	 * adTypeValue is not consulted: any code returns the banner width, or 0 when no banner
	 * singleton exists.
	 */
	public int getAdBannerWidth(int adTypeValue) {
		if (BannerAds.getInstance() != null) {
			return BannerAds.getInstance().getAdViewWidth();
		}
		return 0;
	}

	/**
	 * Same as the width: the banner height is returned for any code, or 0 without a banner.
	 */
	public int getAdBannerHeight(int adTypeValue) {
		if (BannerAds.getInstance() != null) {
			return BannerAds.getInstance().getAdViewHeight();
		}
		return 0;
	}

	/**
	 * Reads the ID from the underlying banner or interstitial ad object. Every other type, and a
	 * null ID, yield the empty string.
	 */
	public String getAdid(int adTypeValue) {
		AdType type = getAdType(adTypeValue);
		String adid = "";
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null) {
				adid = BannerAds.getInstance().mBanner.getAdId();
			}
			break;
		case AdTypeInterstitialAds:
			if (InterstitialAds.getInstance() != null) {
				adid = InterstitialAds.getInstance().mInterstitial.getAdId();
			}
			break;
		case AdTypeRewardedAds:
			RewardedAds.getInstance();
			break;
		case AdTypeNativeAds:
		case AdTypeNone:
		case AdTypeRectAds:
		default:
			break;
		}
		return adid == null ? "" : adid;
	}

	/**
	 * Matches the raw code against each enum value in turn; any code not listed, such as 0,
	 * becomes AdTypeNone, so callers' switches treat it as a no-op.
	 */
	private AdType getAdType(int adTypeValue) {
		if (adTypeValue == AdType.AdTypeBannerAds.getValue()) {
			return AdType.AdTypeBannerAds;
		} else if (adTypeValue == AdType.AdTypeInterstitialAds.getValue()) {
			return AdType.AdTypeInterstitialAds;
		} else if (adTypeValue == AdType.AdTypeRewardedAds.getValue()) {
			return AdType.AdTypeRewardedAds;
		} else if (adTypeValue == AdType.AdTypeNativeAds.getValue()) {
			return AdType.AdTypeNativeAds;
		} else if (adTypeValue == AdType.AdTypeNone.getValue()) {
			return AdType.AdTypeNone;
		} else if (adTypeValue == AdType.AdTypeRectAds.getValue()) {
			return AdType.AdTypeRectAds;
		}
		return AdType.AdTypeNone;
	}

	/**
	 * Only the banner code accepts a refresh interval; the seconds go through unchanged.
	 */
	public void setRefreshInterval(int adTypeValue, int seconds) {

		AdType type = getAdType(adTypeValue);
		if (type == AdType.AdTypeBannerAds) {
			if (BannerAds.getInstance() != null) {
				BannerAds.getInstance().setRefreshInterval(seconds);
			}
		}
	}

	public String getGameObjName() {
		return gameObjName;
	}

	public void setGameObjName(String gameObjName) {
		this.gameObjName = gameObjName;
	}

	/**
	 * Static, so a context can be registered with AdsTools before any manager exists.
	 */
	public static void registerContextForBanner(Context context) {
		AdsTools.registerContextForBanner(context);
	}

	public static void unRegisterContextForBanner(Context context) {
		AdsTools.unRegisterContextForBanner(context);
	}

	/*****************************
	 * ADS LISTENER
	 ******************************/

	@Override
	public synchronized void onAdsClicked(AdType type) {
		// Callbacks synchronize on this manager, sharing the lock with the queue methods. The ad
		// type is sent as its code in string form, e.g. {"ad_type":"2720"} for a banner.
		Log.d(TAG, "call back onAdsClicked----" + type);
		if (unityMessageListener != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("ad_type", String.valueOf(type.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = json.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsClicked", param);
		}
	}

	@Override
	public synchronized void onAdsCollapsed(AdType type) {
		// Same payload shape as the click event; only the Unity method name differs.
		Log.d(TAG, "call back onAdsCollapsed----" + type);
		if (unityMessageListener != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("ad_type", String.valueOf(type.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = json.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsCollapsed", param);
		}
	}

	@Override
	public synchronized void onAdsExpanded(AdType type) {
		// Same payload shape as the click event; only the Unity method name differs.
		Log.d(TAG, "call back onAdsExpanded----" + type);
		if (unityMessageListener != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("ad_type", String.valueOf(type.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = json.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", param);
		}
	}

	@Override
	public synchronized void onAdsLoaded(AdType type) {
		// Same payload shape as the click event; only the Unity method name differs.
		Log.d(TAG, "call back onAdsLoaded----" + type);
		if (unityMessageListener != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("ad_type", String.valueOf(type.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = json.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsLoaded", param);
		}
	}

	@Override
	public synchronized void onAdsFailed(AdType type, AdsErrorCode code) {
		// Adds error_msg, built from the error code's toString, beside ad_type.
		Log.d(TAG, "call back onAdsFailed----" + type);
		if (unityMessageListener != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("ad_type", String.valueOf(type.getValue()));
				json.put("error_msg", code.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = json.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsFailed", param);
		}
	}

	@Override
	public synchronized void onRewarded(String itemName, int amount, boolean isSkipped) {
		Log.d(TAG, "call back onRewarded----");
		if (unityMessageListener != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("item_name", itemName);
				json.put("amount", String.valueOf(amount));
				json.put("isskipped", String.valueOf(isSkipped ? 1 : 0));
				String param = json.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnRewarded", param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*****************************
	 * ADS LISTENER
	 ******************************/

	public static void destroy() {
		// Destroys each ad singleton, stops the current instance's timer and handler, then drops
		// the instance. The next getInstance therefore builds a fresh manager that keeps whatever
		// context is then passed.
		if (BannerAds.getInstance() != null) {
			BannerAds.getInstance().onDestroy();
		}

		if (InterstitialAds.getInstance() != null) {
			InterstitialAds.getInstance().onDestroy();
		}

		if (RewardedAds.getInstance() != null) {
			RewardedAds.getInstance().onDestroy();
		}

		if (RectAds.getInstance() != null) {
			RectAds.getInstance().onDestroy();
		}

		if (instance != null)
			instance.releaseTimerAndHandler();
		instance = null;
	}

	/**
	 * Each type check is a separate if, so an object that is more than one of these types joins
	 * every matching list. contains stops duplicates (by equals) and null is ignored.
	 */
	public synchronized void cacheToQueue(Object ads) {
		if (ads == null) {
			return;
		}
		if (ads instanceof SingleBanner) {
			if (!cacheBannersQueue.contains(ads)) {
				cacheBannersQueue.add((SingleBanner) ads);
			}
		}
		if (ads instanceof SingleInterstitial) {
			if (!cacheInterstitialsQueue.contains(ads)) {
				cacheInterstitialsQueue.add((SingleInterstitial) ads);
			}
		}
		if (ads instanceof SingleReward) {
			if (!cacheRewardsQueue.contains(ads)) {
				cacheRewardsQueue.add((SingleReward) ads);
			}
		}
		if (ads instanceof SingleRect) {
			if (!cacheRectsQueue.contains(ads)) {
				cacheRectsQueue.add((SingleRect) ads);
			}
		}
	}

	/**
	 * Removes one occurrence from each matching list; absent or null objects are ignored.
	 */
	public synchronized void removeFromQueue(Object ads) {
		if (ads == null) {
			return;
		}
		if (ads instanceof SingleBanner) {
			if (cacheBannersQueue.contains(ads)) {
				cacheBannersQueue.remove(ads);
			}
		}
		if (ads instanceof SingleInterstitial) {
			if (cacheInterstitialsQueue.contains(ads)) {
				cacheInterstitialsQueue.remove(ads);
			}
		}
		if (ads instanceof SingleReward) {
			if (cacheRewardsQueue.contains(ads)) {
				cacheRewardsQueue.remove(ads);
			}
		}
		if (ads instanceof SingleRect) {
			if (cacheRectsQueue.contains(ads)) {
				cacheRectsQueue.remove(ads);
			}
		}
	}

	// Only queued banners are retried, the head each tick; it leaves the queue once it becomes active, else goes to the back
	private void handleRequestInQueue() {
		if (!cacheBannersQueue.isEmpty()) {
			SingleBanner ad = cacheBannersQueue.get(0);
			// Called on the main thread when driven by the handler. With queue [A,B] and A still
			// inactive afterwards, the remove-then-cache pair leaves [B,A]; if A became active,
			// the queue is [B].
			ad.pickFromQueue();
			removeFromQueue(ad);
			if (!ad.isActive()) {
				cacheToQueue(ad);
			}
		}
	}

	/**
	 * State for the broadcast-based tick: the scheduled intent, the registered receiver and the
	 * package-prefixed action it listens for.
	 */
	private PendingIntent mAlarmIntent;
	private static final String ACTION_ALARM_REPAT_5 = "ACTION_ALARM_REPAT_5";
	private AlarmBroadcastReceiver mAlarmBroadcastReceiver;
	private String mAlarmAction;

	/**
	 * Other tick source: registers the receiver, then uses the elapsed-realtime clock to wake the
	 * device with a broadcast every 5 s, starting 5 s from now.
	 */
	@SuppressWarnings("unused")
	private void startAlarmService() {
		registerAlarmBroadcast();

		Intent alarm = new Intent(mAlarmAction);
		mAlarmIntent = PendingIntent.getBroadcast(context, 0, alarm, 0);

		long firstTime = SystemClock.elapsedRealtime() + 5 * 1000;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 5 * 1000, mAlarmIntent);
	}

	private class AlarmBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignores broadcasts whose action differs from the package-prefixed one set at
			// registration.
			if (!TextUtils.isEmpty(mAlarmAction) && mAlarmAction.equals(action)) {
				AdsLog.d(context, TAG, "------------------Alarm-----------------" + action);
				handleRequestInQueue();

			}
		}
	}

	private void registerAlarmBroadcast() {
		// Registers only once; mAlarmAction is set here, so startAlarmService calls this before
		// building its intent.
		if (mAlarmBroadcastReceiver == null) {
			mAlarmBroadcastReceiver = new AlarmBroadcastReceiver();
			mAlarmAction = context.getApplicationInfo().packageName + ACTION_ALARM_REPAT_5;
			IntentFilter intentFilter = new IntentFilter(mAlarmAction);
			context.registerReceiver(mAlarmBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * Unregisters the receiver and cancels the scheduled alarm; does nothing if the receiver was
	 * never registered.
	 */
	private void unRegisterAlarmBroadcast() {
		if (mAlarmBroadcastReceiver != null) {
			context.unregisterReceiver(mAlarmBroadcastReceiver);
			if (mAlarmIntent != null) {
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(mAlarmIntent);
				mAlarmIntent = null;
			}
			mAlarmBroadcastReceiver = null;
		}
	}

	private void releaseTimerAndHandler() {
		// purge drops cancelled tasks and cancel stops the daemon thread; nulling the field lets a
		// later setup start a new timer.
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		if (mHandler != null) {
			// Drops tick messages already posted, then nulls the handler, so a timer run that is
			// still in progress finds null and posts nothing.
			mHandler.removeMessages(0x11172);
			mHandler = null;
		}
	}

	private void initTimerAndHandler() {
		// Bound to the main looper so handleRequestInQueue runs on the UI thread and not on the
		// Timer thread.
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 0x11172) {
						handleRequestInQueue();
					}
				};
			};
		}

		if (mTimer == null) {
			// Daemon thread, so it does not keep the process alive; the first tick comes after 10
			// s and then one every 5 s at a fixed rate.
			mTimer = new Timer(true);

			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					AdsLog.d(context, TAG, "------------------Alarm-----------------");
					// Copied to a local so the null check and the send use the same handler even
					// if release nulls the field in between.
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(0x11172);
					}
				}
			}, 10 * 1000, 5 * 1000);
		}
	}

}
