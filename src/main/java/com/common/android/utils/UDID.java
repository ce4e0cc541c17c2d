/*
 * Returns the Android id when the system gives a non-empty one. Otherwise it returns a random UUID
 * made on first use and kept in prefs named UDID under the key udid, so later calls return the
 * same value.
 */
package com.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's id: its Android id, or else an id made once and kept.
 */
public class UDID {
    private static final String PREFS = "UDID";

    public static String getUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = sp.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("udid", id).apply();
        }
        return id;
    }
}
