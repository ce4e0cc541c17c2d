/*
 * Copies the whole default SharedPreferences into a map at construction and registers itself so
 * later changes replace or remove cached values. Getters read only the map and fall back to a
 * default when a value is missing or of another type. Setters update both the map and the
 * preference. Keys are the strings of the given resource ids.
 */
package com.velnenor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import com.menny.android.velnenor.R;

/**
 * The keyboard engine's settings. Values live in the default SharedPreferences under the
 * string-resource keys; the engine keeps what it last loaded and reloads a key when told it
 * changed (or when the preferences report a change).
 */
public class KeyboardConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "KeyboardConfig";
    /**
     * Used whenever the font size is missing or not stored as an Integer.
     */
    public static final int DEFAULT_FONT_SIZE = 25;

    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final Map<String, Object> mValues = new HashMap<>();

    public KeyboardConfig(Context context) {
        mContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // This snapshot is the starting state; later changes arrive through the listener.
        mValues.putAll(mSharedPreferences.getAll());
        // SharedPreferences keeps only a weak reference to listeners, so this object must stay
        // referenced to keep receiving changes.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /** Reloads the value that {@code key} sets from the given preferences. */
    public void onOneSharedPreferenceChanged(SharedPreferences sp, int from, String key) {
        // from is only logged.
        Logger.d(TAG, "reload " + key + " from " + from);
        Object value = sp.getAll().get(key);
        // A removed key is absent from getAll, so its entry is dropped and getters fall back to
        // their defaults.
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // A null key is ignored.
        if (key != null) onOneSharedPreferenceChanged(sp, 0, key);
    }

    public boolean getSharePreferenceData(int keyRes, boolean def) {
        Object value = mValues.get(mContext.getString(keyRes));
        // A value of another type gives def: a String "true" stored here returns def.
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public String getSharePreferenceData(int keyRes, String def) {
        Object value = mValues.get(mContext.getString(keyRes));
        return value instanceof String ? (String) value : def;
    }

    public void setSharePreferenceData(int keyRes, boolean value) {
        // The map is updated first, so reads right after see the new value; the listener later
        // reloads the same value.
        mValues.put(mContext.getString(keyRes), value);
        mSharedPreferences.edit().putBoolean(mContext.getString(keyRes), value).apply();
    }

    public void setSharePreferenceData(int keyRes, String value) {
        mValues.put(mContext.getString(keyRes), value);
        mSharedPreferences.edit().putString(mContext.getString(keyRes), value).apply();
    }

    public boolean getGestureTyping() {
        return getSharePreferenceData(R.string.settings_key_gesture_typing, false);
    }

    public void setGestureTyping(boolean enabled) {
        setSharePreferenceData(R.string.settings_key_gesture_typing, enabled);
    }

    public boolean getParticleEnable() {
        // Defaults to true when nothing is stored.
        return getSharePreferenceData(R.string.setting_particle, true);
    }

    public int getFontSize() {
        Object value = mValues.get(mContext.getString(R.string.settings_key_font_size));
        // A size stored as Long or String also gives 25.
        return value instanceof Integer ? (Integer) value : DEFAULT_FONT_SIZE;
    }

    public void setFontSize(int size) {
        mValues.put(mContext.getString(R.string.settings_key_font_size), size);
        mSharedPreferences.edit().putInt(mContext.getString(R.string.settings_key_font_size), size).apply();
    }
}
