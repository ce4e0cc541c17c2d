package com.velnenor.theme;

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
 * The keyboard themes declared in res/xml/keyboard_themes.xml; the enabled theme's id persists
 * in the default SharedPreferences, the first theme is the default.
 */
public class KeyboardThemeFactory {
    private static final String TAG = "KeyboardThemeFactory";
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final List<KeyboardTheme> mThemes = new ArrayList<>();

    public KeyboardThemeFactory(Context context) {
        mContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        XmlResourceParser parser = mContext.getResources().getXml(R.xml.keyboard_themes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "KeyboardTheme".equals(parser.getName())) {
                    mThemes.add(new KeyboardTheme(mContext, parser.getAttributeValue(null, "id"),
                            text(mContext, parser, "name"),
                            parser.getAttributeResourceValue(null, "screenShot", 0),
                            parser.getAttributeResourceValue(null, "themeRes", 0),
                            parser.getAttributeValue(null, "prjCode")));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "can not read the themes: " + e);
        } finally {
            parser.close();
        }
        markEnabled();
    }

    /** An attribute's text, looked up when it names a string resource. */
    private static CharSequence text(Context context, XmlResourceParser parser, String attr) {
        int res = parser.getAttributeResourceValue(null, attr, 0);
        return res != 0 ? context.getText(res) : parser.getAttributeValue(null, attr);
    }

    public List<KeyboardTheme> getAllAddOns() {
        return mThemes;
    }

    public KeyboardTheme getEnabledAddOn() {
        String id = mSharedPreferences.getString(mContext.getString(R.string.settings_key_keyboard_theme_key), null);
        for (KeyboardTheme theme : mThemes) {
            if (theme.getId().equals(id)) return theme;
        }
        return mThemes.isEmpty() ? null : mThemes.get(0);
    }

    public void setAddOnEnabled(CharSequence id, boolean enabled) {
        String key = mContext.getString(R.string.settings_key_keyboard_theme_key);
        if (enabled) {
            mSharedPreferences.edit().putString(key, id.toString()).apply();
        } else if (id.toString().equals(mSharedPreferences.getString(key, null))) {
            mSharedPreferences.edit().remove(key).apply();
        }
        markEnabled();
    }

    /** Marks the enabled theme and clears the mark of all the others. */
    private void markEnabled() {
        KeyboardTheme enabled = getEnabledAddOn();
        for (KeyboardTheme theme : mThemes) {
            theme.setEnable(theme == enabled);
        }
    }
}
