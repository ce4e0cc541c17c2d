/*
 * Records whether each runtime permission was granted, from the arrays an activity's permission
 * result hands over. It then answers whether none of those permissions has been denied.
 */
package com.common.android.permission;

import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the grant state of the runtime permissions the activities report back.
 */
public class PermissionHelper {
	private static final String TAG = "PermissionHelper";
	private static PermissionHelper instance;
	private final Map<String, Boolean> granted = new HashMap<String, Boolean>();

	public static synchronized PermissionHelper getInstance() {
		if (instance == null) {
			instance = new PermissionHelper();
		}
		return instance;
	}

	public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
		// Stops at the shorter array and does nothing if either one is null; a later report
		// overwrites an earlier one for the same permission.
		for (int i = 0; permissions != null && grantResults != null && i < permissions.length && i < grantResults.length; i++) {
			granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
			Log.d(TAG, permissions[i] + " granted = " + granted.get(permissions[i]));
		}
	}

	/**
	 * @return true when every permission reported so far is granted
	 */
	public boolean checkPermissionsGranted(int requestCode) {
		// Also true when nothing has been reported yet, because an empty map holds no false.
		boolean all = !granted.containsValue(Boolean.FALSE);
		Log.d(TAG, "requestCode = " + requestCode + ", all permissions granted = " + all);
		return all;
	}

	public static synchronized void destroy() {
		instance = null;
	}
}
