/*
 * Input-method service that inflates a view holding the keyboard view and a top row whose keys
 * toggle the settings and GIF panels. Each click passes a KeySelector, so the key is marked
 * selected while its panel shows. Views added to the input view that implement
 * InputViewActionsProvider receive this service as their key-action listener. A local
 * ACTION_HIDE_KEYBOARD broadcast hides the keyboard; its receiver lives from onCreate to
 * onDestroy. Static helpers play key sounds from one shared SoundPool and vibrate through the
 * vibrator taken in onCreate.
 */
package com.velnenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.midanix.keyboard.ui.layout.GifViewWrapper;
import com.midanix.keyboard.ui.layout.SettingViewWrapper;
import com.velnenor.ime.InputViewActionsProvider;
import com.velnenor.keyboards.AnyKeyboard;
import com.velnenor.keyboards.views.AnyKeyboardViewBase;
import com.velnenor.keyboards.views.OnKeyboardActionListener;

import girly.keyboard.by.ticktock.R;

/**
 * The input-method service: a keyboard view under a top row whose keys open the in-keyboard
 * settings panel and GIF panel.
 */
public class VelneNor extends InputMethodService implements OnKeyboardActionListener {

    /**
     * Sent through LocalBroadcastManager, so only senders in this app's process reach the
     * receiver.
     */
    public static final String ACTION_HIDE_KEYBOARD = "action_hide_keyboard";

    /**
     * Set in onCreate; until then vibrate does nothing.
     */
    private static Vibrator sVibrator;
    private static SoundPool sSoundPool;
    /**
     * Maps a raw resource id to its SoundPool sample id. A value of 0 (SparseIntArray's default)
     * means the sound has not been loaded yet.
     */
    private static final SparseIntArray sSoundIds = new SparseIntArray();
    /**
     * Volume for a load still pending. Every pending load shares it, so the latest playSound
     * call's volume is the one used.
     */
    private static float sLoadVolume;

    private SettingViewWrapper mSettingViewWrapper;
    private GifViewWrapper mGifViewWrapper;

    private final BroadcastReceiver mHideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flags 0 hide the input method without conditions.
            requestHideSelf(0);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mSettingViewWrapper = new SettingViewWrapper(this);
        mGifViewWrapper = new GifViewWrapper(this);
        // Registered once per service instance and removed in onDestroy before super.onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHideReceiver, new IntentFilter(ACTION_HIDE_KEYBOARD));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHideReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        final ViewGroup inputView = (ViewGroup) getLayoutInflater().inflate(R.layout.input_view, null);
        final AnyKeyboardViewBase keyboardView = (AnyKeyboardViewBase) inputView.findViewById(R.id.keyboard_view);
        // The same row height goes to SettingViewWrapper and AnyKeyboard statically, so the panels
        // can size themselves without this view.
        final int rowHeight = getResources().getDimensionPixelSize(R.dimen.keyboard_top_row_height);
        SettingViewWrapper.rowHeight = rowHeight;
        AnyKeyboard.setTopRowHeight(rowHeight);

        // the panels are added to the input view: hand them the key-action listener
        inputView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof InputViewActionsProvider)
                    ((InputViewActionsProvider) child).setOnKeyboardActionListener(VelneNor.this);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        final View settingsKey = inputView.findViewById(R.id.key_settings);
        settingsKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new KeySelector on each click; the wrapper reports back whether the panel
                // ended up shown.
                mSettingViewWrapper.switchSettingView(inputView, keyboardView, new KeySelector(settingsKey));
            }
        });
        final View gifKey = inputView.findViewById(R.id.key_gif);
        gifKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGifViewWrapper.switchGif(inputView, keyboardView, new KeySelector(gifKey));
            }
        });
        return inputView;
    }

    /** Marks a top-row key while its panel shows. */
    private static class KeySelector implements Callback {
        private final View mKey;

        KeySelector(View key) {
            mKey = key;
        }

        @Override
        public void onComplete(boolean shown) {
            // Selected state is what the key's state drawable uses to mark it.
            mKey.setSelected(shown);
        }
    }

    /** Plays the raw sound at the volume (0..100); the first call loads it and plays it when loaded. */
    public static void playSound(Context context, int rawRes, int volume) {
        // Maps 0..100 to SoundPool's 0..1 range: 40 gives 0.4.
        final float v = volume / 100f;
        if (sSoundPool == null) {
            // Created once, lazily. It plays at most 2 sounds at a time, on the system stream.
            sSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
            sSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Status 0 means the load succeeded. The just-loaded sample then plays once at
                    // sLoadVolume, so the first play of each sound happens here.
                    if (status == 0)
                        soundPool.play(sampleId, sLoadVolume, sLoadVolume, 1, 0, 1f);
                }
            });
        }
        int soundId = sSoundIds.get(rawRes);
        // Id 0 is the first request for this sound. Loading is asynchronous, so playback waits for
        // the load callback.
        if (soundId == 0) {
            sLoadVolume = v;
            sSoundIds.put(rawRes, sSoundPool.load(context.getApplicationContext(), rawRes, 1));
        } else {
            // Priority 1, no loop, normal rate.
            sSoundPool.play(soundId, v, v, 1, 0, 1f);
        }
    }

    /** Vibrates for that many milliseconds (0: nothing). */
    public static void vibrate(int ms) {
        // Zero or negative durations, or a call before onCreate, do nothing.
        if (ms > 0 && sVibrator != null)
            sVibrator.vibrate(ms);
    }
}
