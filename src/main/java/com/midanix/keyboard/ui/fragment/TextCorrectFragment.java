/*
 * Builds the text-correction settings screen from preference XML. It uses a separate older file on
 * platforms below Lollipop (API 21) and the standard file otherwise.
 */
package com.midanix.keyboard.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import girly.keyboard.by.ticktock.R;

public class TextCorrectFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the prefs from an XML resource
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            addPreferencesFromResource(R.xml.prefs_text_correction_older);
        }else {
            addPreferencesFromResource(R.xml.prefs_text_correction);
        }
    }

}
