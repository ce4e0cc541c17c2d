/*
 * Checks the keyboard and theme add-on factories and the app config through the application's
 * shared instances. Each change made through a factory is read back through a new factory built on
 * the same context, showing it was persisted and not only held in memory. The last test writes a
 * preference directly, then notifies the config and expects it to pick up the new value.
 */
package com.velnenor.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import com.menny.android.velnenor.AnyApplication;
import com.velnenor.keyboards.KeyboardAddOnAndBuilder;
import com.velnenor.keyboards.KeyboardFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyboardAddOnsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Job 5: the keyboards, English first and on; the enabled set persists. */
    @Test
    public void keyboardsListEnglishFirstAndPersistTheEnabledSet() {
        // The shared factory makes the changes; fresh KeyboardFactory instances below read what
        // was saved.
        KeyboardFactory factory = AnyApplication.getKeyboardFactory(mContext);
        List<KeyboardAddOnAndBuilder> keyboards = factory.getAllAddOns();
        assertTrue(keyboards.size() > 1);
        assertTrue(keyboards.get(0).getName().toString().contains("English"));
        assertTrue(factory.isAddOnEnabled(keyboards.get(0).getId()));
        String other = keyboards.get(1).getId();
        // The first keyboard is on by default, the second off until set.
        assertFalse(factory.isAddOnEnabled(other));

        factory.setAddOnEnabled(other, true);
        assertTrue(new KeyboardFactory(mContext).isAddOnEnabled(other));
        factory.setAddOnEnabled(other, false);
        assertFalse(new KeyboardFactory(mContext).isAddOnEnabled(other));
    }

    @Test
    public void enablingOneThemeClearsTheOthersAndPersists() {
        KeyboardThemeFactory factory = AnyApplication.getKeyboardThemeFactory(mContext);
        List<KeyboardTheme> themes = factory.getAllAddOns();
        assertTrue(themes.size() >= 2);
        // With no theme chosen, the first theme is the enabled one.
        assertEquals(themes.get(0), factory.getEnabledAddOn()); // the default
        KeyboardTheme second = themes.get(1);

        // Enabling one theme turns every other off, so isEnable is true for the second alone.
        factory.setAddOnEnabled(second.getId(), true);
        assertEquals(second.getId(), new KeyboardThemeFactory(mContext).getEnabledAddOn().getId());
        for (KeyboardTheme theme : themes) {
            assertEquals(theme == second, theme.isEnable());
        }
        // Disabling the chosen theme falls back to the first.
        factory.setAddOnEnabled(second.getId(), false);
        assertEquals(themes.get(0), factory.getEnabledAddOn());
    }

    @Test
    public void styleableIndex33IsTheThemesKeyboardBackground() {
        // Index 33 is pinned because the loop reads the background by raw index; every theme must
        // give a plain color there.
        assertEquals(33, com.menny.android.velnenor.R.styleable.AnyKeyboardViewTheme_keyboardBackground);
        for (KeyboardTheme theme : AnyApplication.getKeyboardThemeFactory(mContext).getAllAddOns()) {
            TypedArray a = theme.getPackageContext().obtainStyledAttributes(theme.getThemeResId(),
                    com.menny.android.velnenor.R.styleable.AnyKeyboardViewTheme);
            assertTrue(a.getDrawable(33) instanceof ColorDrawable);
            a.recycle();
        }
    }

    @Test
    public void configReloadsAKeyChangedBehindItsBack() {
        android.content.SharedPreferences sp =
                android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(com.menny.android.velnenor.R.string.setting_particle);
        assertTrue(AnyApplication.getConfig().getParticleEnable());
        // commit writes synchronously; the config sees the new value once
        // onOneSharedPreferenceChanged is called for that key.
        sp.edit().putBoolean(key, false).commit();
        AnyApplication.getConfig().onOneSharedPreferenceChanged(sp, 0, key);
        assertFalse(AnyApplication.getConfig().getParticleEnable());
        // The stored font size is what initDefaultSize returns, 31 here.
        AnyApplication.getConfig().setFontSize(31);
        assertEquals(31, AnyApplication.initDefaultSize());
    }
}
