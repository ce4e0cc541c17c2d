/*
 * Each settings screen is opened the way the app opens it: Utils.startSettingsActivity records an
 * intent on the shadow application, and the test builds a real SettingsActivity from that intent.
 * It then finds the screen's fragments by type and drives their lists. A list row only exists once
 * the ListView has been measured and laid out, so every tap goes through click, and a row that
 * opens a list dialog is answered through the latest shadow AlertDialog. Each stored choice is
 * checked in both the default SharedPreferences and AnyApplication's config, so a value written to
 * only one of them fails.
 */
package com.midanix.keyboard.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.ui.activity.SettingsActivity;
import com.midanix.keyboard.util.Utils;
import com.velnenor.VelneNor;
import com.velnenor.keyboards.KeyboardAddOnAndBuilder;
import com.velnenor.keyboards.KeyboardFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import girly.keyboard.by.ticktock.R;

/** Sound & vibration, languages, preferences and about, each opened as the drawer opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Before every test, marks the keyboard service as the default input method, so each
        // screen opens with the keyboard already chosen.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(mApp, VelneNor.class).flattenToShortString());
    }

    /** Opens the settings screen through Utils as the drawer and the keyboard panel do. */
    static SettingsActivity open(Application app, SettingsActivity.Settings item, int title) {
        Utils.startSettingsActivity(app, item, app.getString(title));
        // Robolectric only records the started intent and does not launch it, so the activity is
        // built from the popped intent by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Lets work posted during setup, such as fragment transactions, run before the caller
        // looks for fragments.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the first attached fragment of the given type; when there is none it throws an
     * AssertionError naming the type, so the failure says which screen part was missing.
     */
    private static <T extends Fragment> T fragment(SettingsActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(ListView list, int position) {
        // A height spec of 0 is UNSPECIFIED, so only the 480 px width is fixed; after layout into
        // 480 by 800 the rows exist as children, and getChildAt(position) matches the adapter
        // position only because the list starts at row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Taps row {@code row}, then entry {@code entry} of the list dialog it opens. */
    private static void choose(ListView list, int row, int entry) {
        click(list, row);
        ShadowLooper.idleMainLooper();
        // The entry index counts within the dialog's own list; idling afterwards runs the click
        // listener and the dialog's dismissal before the next tap.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void soundAndVibrationListsStoreTheChoiceAndTellTheConfig() {
        SettingsActivity activity = open(mApp, SettingsActivity.Settings.SOUND_VIBRATION, R.string.navi_sound_vibration);
        ListView list = (ListView) fragment(activity, SoundVibrationFragment.class).getView();
        // Two rows: sound volume, then vibration length.
        assertEquals(2, list.getAdapter().getCount());

        choose(list, 0, 5); // 100%
        choose(list, 1, 2); // 20 ms

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApp);
        // Both fallbacks are values the test never chooses, so an unstored key fails instead of
        // passing by default.
        assertEquals("100", sp.getString(mApp.getString(R.string.custom_sound_volume_key), null));
        assertEquals("20", sp.getString(mApp.getString(R.string.settings_key_vibrate_on_key_press_duration), null));
        assertEquals("100", AnyApplication.getConfig().getSharePreferenceData(R.string.custom_sound_volume_key, "60"));
        assertEquals("20", AnyApplication.getConfig().getSharePreferenceData(R.string.settings_key_vibrate_on_key_press_duration, "0"));
    }

    @Test
    public void languagesListEnglishFirstLockedAndTicksPersist() {
        SettingsActivity activity = open(mApp, SettingsActivity.Settings.LANGUAGE, R.string.navi_language);
        RecyclerView recycler = fragment(activity, LanguageFragment.class).getView().findViewById(R.id.recycler_view_language);
        // Both specs are 0 (UNSPECIFIED); the fixed 480 by 800 layout that follows is what creates
        // the view holders read below.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        KeyboardFactory factory = AnyApplication.getKeyboardFactory(mApp);
        assertTrue(recycler.getAdapter().getItemCount() >= 2);

        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) first.findViewById(R.id.name_language)).getText().toString().contains("English"));
        CheckBox lock = first.findViewById(R.id.check_language);
        // The English row is ticked and cannot be unticked.
        assertTrue(lock.isChecked());
        assertFalse(lock.isEnabled());

        View second = recycler.findViewHolderForAdapterPosition(1).itemView;
        String name = ((TextView) second.findViewById(R.id.name_language)).getText().toString();
        CharSequence id = null;
        // Finds the add-on behind the second row by its shown name; if two add-ons share the name,
        // the last one wins.
        for (KeyboardAddOnAndBuilder k : factory.getAllAddOns()) {
            if (k.getName().toString().equals(name)) id = k.getId();
        }
        boolean before = factory.isAddOnEnabled(id);
        // A tap anywhere on the row flips both the checkbox and the factory's enabled state.
        second.performClick();
        assertEquals(!before, ((CheckBox) second.findViewById(R.id.check_language)).isChecked());
        assertEquals(!before, factory.isAddOnEnabled(id));
        ((CheckBox) second.findViewById(R.id.check_language)).performClick();
        // Tapping the checkbox itself flips it back.
        assertEquals(before, factory.isAddOnEnabled(id));

        // the second row's view, recycled into the locked first row, toggles nothing when tapped
        recycler.getAdapter().bindViewHolder(recycler.getChildViewHolder(second), 0);
        second.performClick();
        // The second row's add-on keeps its state even though its view was tapped.
        assertEquals(before, factory.isAddOnEnabled(id));
    }

    @Test
    public void preferencesShowAndStore() {
        SettingsActivity activity = open(mApp, SettingsActivity.Settings.PREFERENCE, R.string.navi_preference);
        ListView general = (ListView) fragment(activity, GeneralFragment.class).getView();
        ListView text = (ListView) fragment(activity, TextCorrectFragment.class).getView();
        assertEquals(2, general.getAdapter().getCount());
        assertEquals(2, text.getAdapter().getCount());

        // Row 0 of the general list turns gesture typing on; rows 0 and 1 of the text list turn
        // auto caps and suggestions off.
        click(general, 0);
        click(text, 0);
        click(text, 1);
        assertTrue(AnyApplication.getConfig().getGestureTyping());
        // The default of true makes an unset key fail this check.
        assertFalse(AnyApplication.getConfig().getSharePreferenceData(R.string.auto_caps_key, true));
        assertFalse(AnyApplication.getConfig().getSharePreferenceData(R.string.settings_key_candidates_on, true));
    }

    @Test
    public void aboutLinksOpenTheBrowser() {
        SettingsActivity activity = open(mApp, SettingsActivity.Settings.ABOUT, R.string.navi_about);
        int[] links = {R.id.about_policy, R.id.about_website, R.id.about_facebook};
        for (int id : links) {
            activity.findViewById(id).performClick();
            // getNextStartedActivity pops the intent, so each pass sees only the intent from its
            // own click; a click that starts nothing leaves null and fails the test.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString().startsWith("https://"));
        }
    }
}
