/*
 * Plays a bundled loading video full screen, then hands off to SplashActivity. onCreate either
 * forwards straight to SplashActivity when KEY_RELAUNCH is set, or copies the theme-launch extras
 * into static fields that MainActivity later reads and clears. fitScreenSize then sizes the video
 * view from the display metrics so the video fills the screen. onResume calls play, and the
 * completion listener opens SplashActivity and finishes this activity.
 */
package com.midanix.keyboard.ui.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.menny.android.velnenor.databinding.ActivityLoadingBinding;

import girly.keyboard.by.ticktock.R;

public class LoadingActivityMy extends MyBaseActivity {
    /**
     * Boolean intent extra; when true, onCreate skips the video entirely and goes to
     * SplashActivity before any layout is set.
     */
    public static final String KEY_RELAUNCH = "key_relaunch";
    /**
     * Set from the "key_param_theme" extra; MainActivity jumps to its mine page when this is true
     * and then sets it back to false, so it acts once.
     */
    public static boolean launchFromTheme;
    /**
     * Theme id from the "key_param_id" extra; MainActivity.onResume enables this theme and then
     * sets the field back to null.
     */
    public static String launchFromThemeId;
    private static ActivityLoadingBinding binding;
    private final String TAG = getClass().getSimpleName();
    /**
     * Pixel size the video is assumed to have; both scale factors in fitScreenSize are derived
     * from this width and the height below.
     */
    private final float mp4Width = 1080f;
    private final float mp4Height = 1920f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            boolean reLaunch = intent.getBooleanExtra(KEY_RELAUNCH, false);
            if (reLaunch) {
                startActivity(new Intent(this, SplashActivity.class));
                // Calling finish() inside onCreate sends the activity straight to onDestroy, so
                // onResume and play never run for a relaunch.
                finish();
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                launchFromTheme = bundle.getBoolean("key_param_theme", false);
                launchFromThemeId = bundle.getString("key_param_id");
            }
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_loading);
        fitScreenSize();
    }

    // Scales the video view to cover the screen while keeping the video's aspect ratio
    private void fitScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d(TAG, "width:" + dm.widthPixels + "\nheight:" + dm.heightPixels);
        // A scale is video pixels per screen pixel on one axis; on a 1080x2400 screen, widthScale
        // is 1080/1080 = 1.0 and heightScale is 1920/2400 = 0.8.
        float widthScale = mp4Width / dm.widthPixels;
        float heightScale = mp4Height / dm.heightPixels;
        Log.d(TAG, "widthScale:" + widthScale + "\nheightScale:" + heightScale);
        // The screen is relatively taller than the video, so the height is matched and the width
        // overflows: in the 1080x2400 case the width becomes 1080/0.8 = 1350 and the height 2400.
        if (widthScale > heightScale) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) binding.videoView.getLayoutParams();
            params.width = (int) (mp4Width / heightScale);
            params.height = dm.heightPixels;
            // The margin is negative when the view is wider than the screen, which centres the
            // overflow: (1080 - 1350) >> 1 = -135 on each side.
            int widthMargin = (dm.widthPixels - params.width) >> 1;
            params.leftMargin = widthMargin;
            params.rightMargin = widthMargin;
            Log.d(TAG, "params.width:" + params.width + "\nparams.height:"
                    + params.height + "\nwidthMargin:" + widthMargin);
        } else if (widthScale < heightScale) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) binding.videoView.getLayoutParams();
            params.width = dm.widthPixels;
            params.height = (int) (mp4Height / widthScale);
            int heightMargin = (dm.heightPixels - params.height) >> 1;
            params.topMargin = heightMargin;
            params.bottomMargin = heightMargin;
            Log.d(TAG, "params.width:" + params.width + "\nparams.height:"
                    + params.height + "\nheightMargin:" + heightMargin);
        } else {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) binding.videoView.getLayoutParams();
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
            Log.d(TAG, "params.width:" + params.width + "\nparams.height:"
                    + params.height);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        play();
    }

    private void play() {
        // A resource URI built from the package name and the raw resource id points at the video
        // packaged with the app.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.loading;
        Uri uri = Uri.parse(path);
        // play runs on every onResume, so the source is set and started again each time the
        // activity comes back to the foreground.
        binding.videoView.setVideoURI(uri);
        binding.videoView.requestFocus();
        binding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The view's background is cleared only once the first video frame is
                        // rendered; any other info code returns false to mark it as not handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            binding.videoView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            return false;
                        }
                        return true;
                    }
                });
            }
        });
        binding.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the video is the only path from here to SplashActivity other
                // than the relaunch shortcut in onCreate.
                startActivity(new Intent(LoadingActivityMy.this, SplashActivity.class));
                finish();
            }
        });
        binding.videoView.start();
    }
}
