/*
 * Collects the device and app facts that analytics events report, and moves events between a
 * SharedPreferences cache and the server. The cache is one string of newline-separated lines.
 * sendAndClearAnalytics takes the whole cache, sends it line by line as GET requests and puts back
 * what did not go out. The class lock guards every read and write of the cache, so appends and the
 * take-and-clear never lose each other's lines.
 */
package com.common.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.common.android.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import java.util.UUID;

public class AnalyticsUtils {
	private static final String TAG = "AnalyticsUtils";
	/** meta-data naming the analytics server's address */
	public static final String META_ANALYTICS_URL = "AnalyticsUrl";
	/**
	 * Lives as long as the process: the first call creates it and later calls return the same
	 * value.
	 */
	private static String sessionId;

	/** one id for the whole run of the app */
	public static synchronized String getSessionId(Context context, String packageName) {
		if (sessionId == null) {
			// A name-based (MD5) UUID of the package name, the current time and a random number,
			// so the id differs from run to run.
			sessionId = UUID.nameUUIDFromBytes((packageName + System.currentTimeMillis() + Math.random()).getBytes()).toString();
		}
		return sessionId;
	}

	public static long getInstallationTime(Context context) {
		try {
			// Milliseconds since the epoch. Any lookup failure gives 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getTimeZoneStr() {
		// The default zone's ID, not its offset.
		return TimeZone.getDefault().getID();
	}

	public static void copyAnalyticsBean(AnalyticsBean from, AnalyticsBean to) {
		if (from == null || to == null) {
			return;
		}
		// Only fields the bean itself declares are copied, not inherited ones. Values are assigned
		// as they are, so objects end up shared between the two beans.
		for (Field field : AnalyticsBean.class.getDeclaredFields()) {
			// Static fields are skipped so shared constants stay untouched.
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				// A field that cannot be accessed is logged and skipped, and the remaining fields
				// are still copied.
				field.set(to, field.get(from));
			} catch (IllegalAccessException e) {
				Log.e(TAG, "copy " + field.getName() + " failed");
			}
		}
	}

	/** an event name keeps letters, digits and '_' only */
	public static String replaceSpecialSign(String str) {
		// Every character outside [A-Za-z0-9_] becomes '_', so "ad click!" becomes "ad_click_".
		return str == null ? null : str.replaceAll("[^\\w]", "_");
	}

	/** an event value loses the signs that split the wire format */
	public static String replaceSpecialSign2(String str) {
		// For example, "a=b&c" becomes "a_b_c", which keeps a value from starting a new pair or
		// line.
		return str == null ? null : str.replaceAll("[&=\\r\\n]", "_");
	}

	public static String getDeviceType() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceOS() {
		return "android";
	}

	public static String getWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is "0".
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
	}

	public static String getDpi(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	public static String getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getIsRootedDevice() {
		// Gives "1" as soon as an su binary exists at any of the three paths.
		for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
			if (new File(path).exists()) {
				return "1";
			}
		}
		return "0";
	}

	public static String getIsProprait(Context context) {
		// Only landscape gives "0"; portrait and undefined orientations give "1".
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "0" : "1";
	}

	public static boolean checkNetwork(Context context) {
		return Utils.checkNetwork(context);
	}

	public static String getAnalyticsUrl(Context context) {
		return Utils.getMetaData(context, META_ANALYTICS_URL);
	}

	/**
	 * Sends each line of data (an AnalyticsBean's "&key=value..." form) as one GET.
	 * @return the lines still to send when a send failed, else null
	 */
	public static StringBuffer sendDataByGet(String url, String data) {
		StringBuffer unsent = null;
		// Blank lines are skipped. Trailing empty pieces are dropped by split.
		for (String line : data.split("\r?\n")) {
			if (line.isEmpty()) {
				continue;
			}
			// After the first failed send, no later line is tried. Example: for lines A, B and C,
			// if A sends and B fails, the result is "B\nC\n" and C never goes out.
			if (unsent == null && send(url, line)) {
				continue;
			}
			if (unsent == null) {
				unsent = new StringBuffer();
			}
			unsent.append(line).append('\n');
		}
		return unsent;
	}

	private static boolean send(String url, String line) {
		try {
			// substring(1) drops the line's leading '&', so the line "&k=v&x=y" is requested as
			// url + "?k=v&x=y".
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + line.substring(1)).openConnection();
			// Ten-second limits on both connecting and reading, so a stalled server fails the line
			// instead of hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			conn.disconnect();
			// Only 200 counts as sent. Any other code, or an exception, keeps the line for a later
			// try.
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(TAG, "send failed: " + e);
			return false;
		}
	}

	private static SharedPreferences cache(Context context) {
		return context.getSharedPreferences(AnalyticsReceiver.STR_ANALYTICSSHAR, Context.MODE_PRIVATE);
	}

	public static synchronized void cacheAnalytics(Context context, String data) {
		// Null or blank data is ignored. trim removes surrounding newlines, so each append ends
		// with exactly one.
		if (data == null || data.trim().isEmpty()) {
			return;
		}
		String old = cache(context).getString(AnalyticsReceiver.STR_ISCACHE, "");
		// Read-append-write under the class lock, so two concurrent appends cannot overwrite each
		// other.
		cache(context).edit().putString(AnalyticsReceiver.STR_ISCACHE, old + data.trim() + "\n").commit();
	}

	public static void sendAndClearAnalytics(Context context, String url) {
		String data;
		// Takes and removes the cache under the same lock, so lines cached after this point are
		// not erased.
		synchronized (AnalyticsUtils.class) {
			data = cache(context).getString(AnalyticsReceiver.STR_ISCACHE, "");
			cache(context).edit().remove(AnalyticsReceiver.STR_ISCACHE).commit();
		}
		if (!data.isEmpty()) {
			// Sending runs outside the lock, so cacheAnalytics is not blocked while the network is
			// waited on.
			StringBuffer unsent = sendDataByGet(url, data);
			if (unsent != null) {
				// Unsent lines are appended after anything cached during the send, so their order
				// can change.
				cacheAnalytics(context, unsent.toString());
			}
		}
	}
}
