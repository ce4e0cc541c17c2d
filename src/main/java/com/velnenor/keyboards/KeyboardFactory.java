/*
 * Parses keyboards.xml once, in the constructor, into one entry per Keyboard start tag. It then
 * answers enabled state from the default SharedPreferences, using each entry's defaultEnabled as
 * the fallback. A read error is logged and leaves the list with the entries parsed before it.
 */
package com.velnenor.keyboards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import com.velnenor.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import com.menny.android.velnenor.R;

/**
 * The keyboards declared in res/xml/keyboards.xml, in their declared order (English first). Each
 * one's enabled state persists in the default SharedPreferences under "keyboard_" + its id.
 */
public class KeyboardFactory {
    private static final String TAG = "KeyboardFactory";
    private static final String PREF_PREFIX = "keyboard_";
    private final SharedPreferences mSharedPreferences;
    private final List<KeyboardAddOnAndBuilder> mKeyboards = new ArrayList<>();

    public KeyboardFactory(Context context) {
        // The application context is used so the factory does not hold an Activity.
        Context app = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
        XmlResourceParser parser = app.getResources().getXml(R.xml.keyboards);
        try {
            // Other elements are skipped; parsing runs to END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Keyboard".equals(parser.getName())) {
                    mKeyboards.add(new KeyboardAddOnAndBuilder(parser.getAttributeValue(null, "id"),
                            text(app, parser, "name"), text(app, parser, "description"),
                            parser.getAttributeBooleanValue(null, "defaultEnabled", false)));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "can not read the keyboards: " + e);
        } finally {
            // The parser is closed whether parsing succeeds or fails.
            parser.close();
        }
    }

    private static CharSequence text(Context context, XmlResourceParser parser, String attr) {
        // A @string reference gives the resource's text; otherwise the literal attribute is used.
        // If both are absent, the result is null.
        int res = parser.getAttributeResourceValue(null, attr, 0);
        return res != 0 ? context.getText(res) : parser.getAttributeValue(null, attr);
    }

    public List<KeyboardAddOnAndBuilder> getAllAddOns() {
        // Returns the internal list itself, so changes made by callers change the factory.
        return mKeyboards;
    }

    /**
     * Ids not declared in the XML are false even if a preference exists. A declared id with
     * nothing stored gives its defaultEnabled value.
     */
    public boolean isAddOnEnabled(CharSequence id) {
        for (KeyboardAddOnAndBuilder keyboard : mKeyboards) {
            if (keyboard.getId().equals(id.toString())) {
                return mSharedPreferences.getBoolean(PREF_PREFIX + id, keyboard.getKeyboardDefaultEnabled());
            }
        }
        return false;
    }

    public void setAddOnEnabled(CharSequence id, boolean enabled) {
        // Writes for any id, declared or not. apply() updates memory at once and writes to disk in
        // the background.
        mSharedPreferences.edit().putBoolean(PREF_PREFIX + id, enabled).apply();
    }
}
