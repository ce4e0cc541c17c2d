/*
 * Opens the promotion server's news page for this app's package in a WebView dialog on the
 * caller's UI thread. It keeps one static instance whose dialog is not reopened while it is
 * showing.
 */
package com.common.android.newsblast;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.common.android.utils.Utils;

/**
 * The maker's news for this app: the promotion server's news page in a dialog.
 */
public class NewsBlast {
	private static NewsBlast instance;
	private Dialog dialog;

	public static NewsBlast getInstance() {
		return instance;
	}

	public static void show(final Activity activity) {
		if (instance == null) {
			instance = new NewsBlast();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checks the instance again because destroy may have run before this runnable, and
				// skips a second dialog while one is showing.
				if (instance == null || (instance.dialog != null && instance.dialog.isShowing())) {
					return;
				}
				WebView page = new WebView(activity);
				page.loadUrl(Utils.getMetaData(activity, "ServerBaseUrl") + "/news/?bundleID=" + activity.getPackageName());
				instance.dialog = new Dialog(activity);
				instance.dialog.setContentView(page);
				instance.dialog.show();
			}
		});
	}

	public void destroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		instance = null;
	}
}
