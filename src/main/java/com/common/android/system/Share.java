/*
 * Copies the bytes to share into a file under the app cache's sdk_share folder and turns that file
 * into a content Uri through FileProvider. It then starts the system chooser with a send intent
 * that grants read access to the Uri. The static instance always points at the activity from the
 * last getInstance call, and that activity receives the chooser's result.
 */
package com.common.android.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shares an image or a video through the system's share chooser; the result comes back to the
 * activity with request code 161 (InternalInterfaceManager.handleActivityResult).
 */
public class Share {
	private static final String TAG = "Share";
	public static final int REQ_CODE_SHARE = 161;
	private static Share instance;
	private Activity activity;

	public static Share getInstance(Activity activity) {
		if (instance == null) {
			instance = new Share();
		}
		instance.activity = activity;
		return instance;
	}

	public void shareImageTo(int shareType, byte[] imgData, String title, String message) {
		share(shareType, imgData, "share_image.png", "image/*", title, message);
	}

	public void shareVideoTo(int shareType, byte[] videoData, String title, String message) {
		share(shareType, videoData, "share_video.mp4", "video/*", title, message);
	}

	/**
	 * Does nothing when the file can't be written, so no chooser appears.
	 */
	private void share(int shareType, byte[] data, String name, String type, String title, String message) {
		Log.d(TAG, "share type = " + shareType + ", " + name);
		Uri uri = toSharedFile(activity, name, new ByteArrayInputStream(data));
		if (uri == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(Intent.createChooser(intent, title), REQ_CODE_SHARE);
	}

	/** writes the stream to the SDK's share folder and gives its content Uri (null on failure) */
	static Uri toSharedFile(Context context, String name, InputStream in) {
		// A file with the same name overwrites the one left by an earlier share.
		File dir = new File(context.getCacheDir(), "sdk_share");
		File file = new File(dir, name);
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the copy.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// The authority is the package name plus .sdkshare and must name a provider that
			// covers this folder; otherwise FileProvider throws IllegalArgumentException, which is
			// caught below.
			return FileProvider.getUriForFile(context, context.getPackageName() + ".sdkshare", file);
		} catch (IOException | IllegalArgumentException e) {
			Log.e(TAG, "can not write " + name + ": " + e);
			return null;
		}
	}
}
