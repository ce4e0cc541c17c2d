/*
 * Collects keyboard themes from two sources and tracks which one is enabled. The app's own XML is
 * parsed once in the constructor, while theme packages are rescanned through the package manager
 * on every themes() call, with each package's parsed list cached by package name until the package
 * disappears. readThemes turns each KeyboardTheme tag into a KeyboardTheme, using text() for the
 * name. markEnabled combines themes() and enabledIn() to set the enable flag on the shared theme
 * objects. Callers read the result through getAllAddOns and getEnabledAddOn, and setAddOnEnabled
 * changes the stored preference before marking the flags again.
 */
package com.velnenor.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import com.velnenor.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.menny.android.velnenor.R;

/**
 * The keyboard themes declared in res/xml/keyboard_themes.xml, then those of each installed theme
 * package: its application's meta-data {@link #THEMES_META_DATA} names an XML resource of its own
 * in the same form. Packages are looked up each time the factory is asked, so one installed or
 * removed meanwhile is seen. The enabled theme's id persists in the default SharedPreferences,
 * the first theme is the default.
 */
public class KeyboardThemeFactory {
    public static final String THEMES_META_DATA = "com.velnenor.theme.KeyboardThemes";
    private static final String TAG = "KeyboardThemeFactory";
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    /**
     * The app's own themes, filled once by the constructor and placed first in every list that
     * themes() builds.
     */
    private final List<KeyboardTheme> mThemes = new ArrayList<>();
    /**
     * Parsed themes per installed package name, reused across calls so the same KeyboardTheme
     * objects, and their enable flags, survive rescans; only touched inside synchronized themes().
     */
    private final Map<String, List<KeyboardTheme>> mPackageThemes = new HashMap<>();

    public KeyboardThemeFactory(Context context) {
        // The application context is kept rather than the caller's context.
        mContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        readThemes(mContext, R.xml.keyboard_themes, new KeyboardTheme.ResourceMapping(null, null), mThemes);
        // Already runs a full package scan during construction, so the flags are set before the
        // first caller asks.
        markEnabled();
    }

    private static void readThemes(Context packageContext, int xml, KeyboardTheme.ResourceMapping mapping,
                                   List<KeyboardTheme> themes) {
        XmlResourceParser parser = packageContext.getResources().getXml(xml);
        try {
            // Walks the pull parser to the end of the document; every other element is skipped.
            // Attributes missing on a tag come back as null text or as 0 resource ids.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "KeyboardTheme".equals(parser.getName())) {
                    themes.add(new KeyboardTheme(packageContext, parser.getAttributeValue(null, "id"),
                            text(packageContext, parser, "name"),
                            parser.getAttributeResourceValue(null, "screenShot", 0),
                            parser.getAttributeResourceValue(null, "themeRes", 0),
                            parser.getAttributeValue(null, "prjCode"), mapping));
                }
            }
        } catch (Exception e) {
            // A parse error ends the walk but keeps the themes added before it, so the caller gets
            // a partial list instead of an exception.
            Logger.e(TAG, "can not read the themes of " + packageContext.getPackageName() + ": " + e);
        } finally {
            // Closed on every path, including after an exception.
            parser.close();
        }
    }

    /** The app's own themes, then those of the theme packages installed now. */
    private synchronized List<KeyboardTheme> themes() {
        // Insertion order follows the package manager's listing, which fixes the order of the
        // package themes in the result.
        Map<String, List<KeyboardTheme>> installed = new LinkedHashMap<>();
        for (ApplicationInfo app : mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Packages without meta-data, or whose meta-data lacks the key, give 0 and are not
            // treated as theme packages.
            int xml = app.metaData == null ? 0 : app.metaData.getInt(THEMES_META_DATA);
            if (xml == 0) continue;
            List<KeyboardTheme> themes = mPackageThemes.get(app.packageName);
            // Only a package absent from the previous scan is parsed; a cached list is reused as
            // is.
            if (themes == null) {
                themes = new ArrayList<>();
                try {
                    Context packageContext = mContext.createPackageContext(app.packageName, 0);
                    // The mapping pairs this app's context with the package's, so styleable
                    // attribute ids are translated by name into the package's own ids.
                    readThemes(packageContext, xml, new KeyboardTheme.ResourceMapping(mContext, packageContext), themes);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.e(TAG, "can not open the theme package " + app.packageName + ": " + e);
                }
            }
            // Also stored when opening the package failed, as an empty list, so that package is
            // not retried while it stays installed.
            installed.put(app.packageName, themes);
        }
        // Replacing the cache with this scan's map drops packages removed since the last call; a
        // later install under the same name is parsed afresh.
        mPackageThemes.clear();
        mPackageThemes.putAll(installed);
        // A new list on each call, so callers may keep or change it without touching mThemes.
        List<KeyboardTheme> all = new ArrayList<>(mThemes);
        for (List<KeyboardTheme> themes : installed.values()) all.addAll(themes);
        return all;
    }

    /** An attribute's text, looked up when it names a string resource. */
    private static CharSequence text(Context context, XmlResourceParser parser, String attr) {
        int res = parser.getAttributeResourceValue(null, attr, 0);
        // A reference such as a string resource resolves to its text in the declaring package's
        // resources; otherwise the literal attribute value is returned, or null when the attribute
        // is absent.
        return res != 0 ? context.getText(res) : parser.getAttributeValue(null, attr);
    }

    public List<KeyboardTheme> getAllAddOns() {
        // Rescans packages and marks the flags again on each call, so the result reflects the
        // current installation and preference.
        return markEnabled();
    }

    public KeyboardTheme getEnabledAddOn() {
        return enabledIn(themes());
    }

    private KeyboardTheme enabledIn(List<KeyboardTheme> themes) {
        // The stored id, or null when none is set; a null id matches no theme, so the first theme
        // is chosen.
        String id = mSharedPreferences.getString(mContext.getString(R.string.settings_key_keyboard_theme_key), null);
        for (KeyboardTheme theme : themes) {
            if (theme.getId().equals(id)) return theme;
        }
        // Example: a stored id "blue" with themes [default, red] matches nothing, so default is
        // returned; an empty list gives null.
        return themes.isEmpty() ? null : themes.get(0);
    }

    public void setAddOnEnabled(CharSequence id, boolean enabled) {
        String key = mContext.getString(R.string.settings_key_keyboard_theme_key);
        if (enabled) {
            mSharedPreferences.edit().putString(key, id.toString()).apply();
        } else if (id.toString().equals(mSharedPreferences.getString(key, null))) {
            mSharedPreferences.edit().remove(key).apply();
        }
        // Refreshes every theme's flag at once, so theme objects already handed out see the new
        // state.
        markEnabled();
    }

    /** Marks the enabled theme and clears the mark of all the others; gives all the themes. */
    private List<KeyboardTheme> markEnabled() {
        List<KeyboardTheme> themes = themes();
        KeyboardTheme enabled = enabledIn(themes);
        for (KeyboardTheme theme : themes) {
            // Identity comparison: exactly the object that enabledIn picked is set, and every
            // other one is cleared.
            theme.setEnable(theme == enabled);
        }
        return themes;
    }
}
