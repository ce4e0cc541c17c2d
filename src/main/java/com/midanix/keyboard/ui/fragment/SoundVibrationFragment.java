/*
 * Shows the sound and vibration settings loaded from XML. When the key-press volume or
 * vibration-duration list is tapped, it passes that preference's key and the default shared
 * preferences to the application config's change handler. The click handler returns true, which
 * marks the click as handled.
 */
package com.midanix.keyboard.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;

import com.menny.android.velnenor.AnyApplication;

import girly.keyboard.by.ticktock.R;

public class SoundVibrationFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private final String TAG = SoundVibrationFragment.class.getSimpleName();
    private ListPreference soundKeypress;
    private ListPreference vibrateKeypress;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the prefs from an XML resource
        addPreferencesFromResource(R.xml.prefs_sound_vibration);
        // find the preferences
        soundKeypress = (ListPreference) findPreference(getString(R.string.custom_sound_volume_key));
        // Both lookups are cast to ListPreference and used without a null check, so the XML must
        // declare these keys as list preferences.
        vibrateKeypress = (ListPreference) findPreference(getString(R.string.settings_key_vibrate_on_key_press_duration));

        // set the click listener
        soundKeypress.setOnPreferenceClickListener(this);
        vibrateKeypress.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        Log.d(TAG,"key:"+key);
        // notify the config about the clicked preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // This fires on the tap, before a new value is chosen, so the config reads whatever value
        // is stored at that moment.
        AnyApplication.getConfig().onOneSharedPreferenceChanged(preferences, 0, key);
        return true;
    }
}
