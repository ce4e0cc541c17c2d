/*
 * Gives a caller one object for common device tasks on a single activity: the rate-us prompt and
 * market link, URL and mail intents, alerts and toasts, mailing a picture, network checks, the
 * loading view, asset listing and media scanning. setup must run first, since getInstance is null
 * until then, and each setup replaces the instance with one bound to the new activity. Work that
 * builds dialogs or toasts is posted to the activity's UI thread, so these methods may be called
 * from other threads.
 */
package com.common.android.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.internal.R;
import com.common.android.newsblast.NewsBlast;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The system functions the SDK offers a caller (through InternalInterfaceManager), on the caller's activity.
 */
public class SystemFunction {
	private static final String TAG = "SystemFunction";
	private static final String PREFS = "SystemFunction";
	private static final String KEY_RATED = "isRated";
	private static SystemFunction instance;

	private Activity activity;
	/**
	 * Defaults to showing the prompt; when false, rateUs goes straight to the market.
	 */
	private boolean needRateUsDlg = true;
	/**
	 * Only a flag the caller sets and reads; notifyNetworkIsReady does not touch it.
	 */
	private boolean networkIsReady;
	/**
	 * Kept so dismissRateUs and destroy can close the prompt; only the latest prompt is held.
	 */
	private AlertDialog rateUsDlg;

	private SystemFunction(Activity activity) {
		this.activity = activity;
	}

	public static void setup(Activity activity) {
		instance = new SystemFunction(activity);
	}

	public static SystemFunction getInstance() {
		return instance;
	}

	public void newsBlast() {
		NewsBlast.show(activity);
	}

	public void setNeedRateUsDlg(boolean need) {
		needRateUsDlg = need;
	}

	/** asks the user to rate the app (or, without the dialog, goes to its market page) */
	public void rateUs() {
		if (!needRateUsDlg) {
			rate();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread; the Later button just dismisses and records nothing.
				rateUsDlg = new AlertDialog.Builder(activity).setTitle(R.string.rate_us_title)
						.setMessage(R.string.rate_us_msg)
						.setPositiveButton(R.string.rate_us_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								rate();
							}
						})
						.setNegativeButton(R.string.rate_us_later, null).show();
			}
		});
	}

	private void rate() {
		// Marks the app as rated before leaving, so isRate turns true whether or not the market
		// page opens.
		activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATED, true).apply();
		go2MarketDetail(activity.getPackageName());
	}

	public void dismissRateUs() {
		if (rateUsDlg != null && rateUsDlg.isShowing()) {
			rateUsDlg.dismiss();
		}
	}

	public boolean isRate() {
		// False until rate has run once for this install; the flag lives in prefs named
		// SystemFunction.
		return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
	}

	public void openUrl(String url) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void sendMailByIntent(String subject, String content) {
		// The bare mailto Uri leaves the address empty, so mail apps answer and the user picks the
		// recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		start(intent);
	}

	public void popAlertDialog(final String content) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage(content).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	public void makeToast(final String content) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Path of the primary external storage, returned whether or not it is mounted.
	 */
	public String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public void go2MarketDetail(String packageName) {
		AdsTools.openAppStore(activity, "market://details?id=" + packageName);
	}

	/** mails the picture at an asset path */
	public void sendEmailAndAssetPic(String emailPath, String title, String content) {
		try {
			sendEmailAndPic(activity.getAssets().open(emailPath), emailPath, title, content);
		} catch (IOException e) {
			Log.e(TAG, "no asset " + emailPath);
		}
	}

	/** mails the picture at a file path */
	public void sendEmailAndFilePic(String emailPath, String title, String content) {
		try {
			sendEmailAndPic(new FileInputStream(emailPath), emailPath, title, content);
		} catch (IOException e) {
			Log.e(TAG, "no file " + emailPath);
		}
	}

	private void sendEmailAndPic(InputStream in, String path, String title, String content) {
		// Uses only the last path segment as the file name, so "pics/card.png" becomes
		// sdk_share/card.png and replaces any earlier file with that name.
		Uri uri = Share.toSharedFile(activity, new File(path).getName(), in);
		if (uri == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		start(Intent.createChooser(intent, title));
	}

	/**
	 * Logs instead of throwing when no app handles the intent, so callers never see
	 * ActivityNotFoundException.
	 */
	private void start(Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no activity for " + intent);
		}
	}

	public boolean checkNetworkAvailable() {
		return NetworkUtil.getInstance(activity).checkNetworkAvailable();
	}

	public void showNetworkAlertDialog() {
		NetworkUtil.getInstance(activity).showSettingDlg();
	}

	public boolean isTablet() {
		return AdsTools.isTablet(activity);
	}

	public float densityScale() {
		return AdsTools.getDensity(activity);
	}

	public void endSession() {
		AnalyticsCenter.getInstace().endSession();
	}

	public void refreshDCIM(String path) {
		// Asks the media scanner to index the file so galleries can show it; no completion
		// callback is given.
		MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
	}

	/** @return how many files the asset folder holds, -1 when it can't be read */
	public int listAssetFiles(String path) {
		try {
			// Counts the entries AssetManager lists under path; an IOException gives -1.
			return activity.getAssets().list(path).length;
		} catch (IOException e) {
			return -1;
		}
	}

	public void setNetworkIsReady(boolean isReady) {
		networkIsReady = isReady;
	}

	public boolean isNetworkIsReady() {
		return networkIsReady;
	}

	/** tells a Cocos2d-x game that the network is ready */
	public void notifyNetworkIsReady() {
		try {
			// UnsatisfiedLinkError means no native implementation is registered, as in a game
			// without the native library; it is logged and ignored.
			nativeNotifyNetworkIsReady();
		} catch (UnsatisfiedLinkError e) {
			Log.d(TAG, "no native game to notify");
		}
	}

	public boolean isResumedFromInAppActivity() {
		return CustomActivityManager.getInstance().resumeFromInAppActivity(activity);
	}

	public void showLoadingView() {
		NetworkUtil.getInstance(activity).showLoadingView();
	}

	public void closeLoadingView() {
		NetworkUtil.getInstance(activity).closeLoadingView();
	}

	/**
	 * Closes only the rate-us prompt; getInstance returns null until setup runs again.
	 */
	public void destroy() {
		dismissRateUs();
		instance = null;
	}

	private native void nativeNotifyNetworkIsReady();
}
