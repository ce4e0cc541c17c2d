/*
 * Shows a small dialog with a title and a close button over an activity, on that activity's UI
 * thread. It tells one listener when the dialog appears and when it is dismissed. One static
 * instance lives from the first getInstance(Context) until destroy, which also drops the dialog
 * and the listener.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.android.internal.R;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;

/**
 * The more-games panel: a dialog over the caller's activity, telling its listener when it appears and goes.
 */
public class MoreGames {
	/**
	 * Set only by the two-argument constructor, and shared by every instance because it is static.
	 */
	protected static int mPlatform;
	protected static MoreGames instance;

	private Context context;
	private MoreGameListener listener;
	private Dialog dialog;

	protected MoreGames(Context context) {
		this.context = context;
	}

	protected MoreGames(Context context, int platform) {
		this(context);
		mPlatform = platform;
	}

	/**
	 * Only the first call's context is kept; later contexts are ignored until destroy resets the
	 * instance.
	 */
	public static MoreGames getInstance(Context context) {
		if (instance == null) {
			instance = new MoreGames(context);
		}
		return instance;
	}

	/**
	 * Null before the first getInstance(Context) and after destroy.
	 */
	public static MoreGames getInstance() {
		return instance;
	}

	public void setListener(MoreGameListener listener) {
		this.listener = listener;
	}

	/**
	 * @param animation a MoreGameAnimation ordinal
	 * @param activity the activity to show over, null for the one the panel was made with
	 */
	public void show(final int animation, Activity activity) {
		// With a null activity, the panel's own context must be an Activity, or this cast fails.
		final Activity host = activity != null ? activity : (Activity) context;
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A second show while the dialog is up does nothing, so appear is reported once
				// per showing.
				if (dialog != null && dialog.isShowing()) {
					return;
				}
				LinearLayout panel = new LinearLayout(host);
				panel.setOrientation(LinearLayout.VERTICAL);
				panel.setPadding(40, 40, 40, 40);
				TextView title = new TextView(host);
				title.setText(R.string.more_games_title);
				title.setTextSize(20);
				Button close = new Button(host);
				close.setText(R.string.more_games_close);
				panel.addView(title);
				panel.addView(close);
				dialog = new Dialog(host);
				dialog.setContentView(panel);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Runs for the close button and for a back-press cancel alike, since both end in a
				// dismiss.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (listener != null) {
							listener.onMoreGameDidDisappeared();
						}
					}
				});
				dialog.show();
				// Grows the panel from 30% to full size over 600 ms with a bounce; any other value
				// shows it without animation.
				if (animation == MoreGameAnimation.MGAT_BOUNCE.ordinal()) {
					panel.setScaleX(0.3f);
					panel.setScaleY(0.3f);
					panel.animate().scaleX(1f).scaleY(1f).setDuration(600).setInterpolator(new BounceInterpolator()).start();
				}
				if (listener != null) {
					listener.onMoreGameDidAppeared();
				}
			}
		});
	}

	public void destroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		listener = null;
		instance = null;
	}
}
