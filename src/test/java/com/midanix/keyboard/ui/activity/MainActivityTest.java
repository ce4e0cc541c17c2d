/*
 * Drives MainActivity and SettingsActivity under Robolectric and checks the drawer, the settings
 * screens it opens, the tab pager, the theme preview button and a start from a theme package. Each
 * test marks the keyboard as the default input method first. Each test builds the main screen
 * through start, which also sends a connectivity broadcast and runs the main looper, so the tabs
 * exist before any assertion. Static launch fields on LoadingActivityMy and the analytics
 * singletons are reset after every test so nothing carries over into the next one.
 */
package com.midanix.keyboard.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.support.v4.app.Fragment;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsManager;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.StoreServer;
import com.midanix.keyboard.ui.fragment.AboutFragment;
import com.midanix.keyboard.ui.fragment.GeneralFragment;
import com.midanix.keyboard.ui.fragment.TextCorrectFragment;
import com.midanix.keyboard.util.Constants;
import com.velnenor.VelneNor;
import com.velnenor.theme.KeyboardTheme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import girly.keyboard.by.ticktock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application: its content resolver holds the secure setting written in setUp,
     * and it receives the connectivity broadcast sent by start.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the keyboard is the default input method, so the main screen does not send to setup
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(mContext, VelneNor.class).flattenToString());
    }

    /**
     * Static fields outlive a single test, so the theme-launch flag and id are cleared here; the
     * theme test's LoadingActivityMy start would otherwise leave them set for the next test.
     */
    @After
    public void tearDown() {
        LoadingActivityMy.launchFromTheme = false;
        LoadingActivityMy.launchFromThemeId = null;
        AnalyticsCenter.destroy(); // the SDK's singletons would outlive this test's application
        AnalyticsManager.destroy();
    }

    /**
     * Builds the activity and runs it through setup, so it is resumed and visible. It then sends
     * the connectivity broadcast and advances the main looper one simulated second, so the work
     * that broadcast posts has run before the caller asserts.
     */
    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the connectivity broadcast (sticky on devices) sets up the tabs
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller.get();
    }

    /**
     * Typed findViewById shortcut; the cast to T is unchecked, so a wrong id and type pair fails
     * with ClassCastException at the call site.
     */
    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Job 1: drawer, settings screens with titles, Rate us, tabs and the restored page. */
    @Test
    public void drawerOpensSettingsScreensAndTheLastTabIsRestored() {
        // KEY_OPEN_NAVI_SETTING makes the screen start with the drawer open; after it is closed,
        // the home button must open it again.
        MainActivity activity = start(new Intent(mContext, MainActivity.class)
                .putExtra(MainActivity.KEY_OPEN_NAVI_SETTING, true));
        DrawerLayout drawer = view(activity, R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer.closeDrawers();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView navigation = view(activity, R.id.main_navigation);
        // Menu items and the setting names expected in KEY_SETTINGS_ITEM are paired by index, so
        // both arrays must keep the same order and length.
        int[] items = {R.id.drawer_menu_sound_vibration, R.id.drawer_menu_language,
                R.id.drawer_menu_preference, R.id.drawer_menu_feedback, R.id.drawer_menu_about};
        String[] settings = {"SOUND_VIBRATION", "LANGUAGE", "PREFERENCE", "FEEDBACK", "ABOUT"};
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity takes the started intents in order, so each pass checks the
            // intent its own click produced.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(settings[i], started.getStringExtra(Constants.KEY_SETTINGS_ITEM));
            // The title extra must equal the menu item's own title, so the settings screen shows
            // the same words as the drawer entry.
            assertEquals(navigation.getMenu().findItem(items[i]).getTitle(),
                    started.getStringExtra(Constants.KEY_SETTINGS_TITLE));
        }
        // Rate us opens the store details page for this app's own package name.
        navigation.getMenu().performIdentifierAction(R.id.drawer_menu_rate_us, 0);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        ViewPager pager = view(activity, R.id.vp_activity_main);
        // Four tabs, where index 3 is titled Mine; the theme-package test expects the same index.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Mine", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(2);
        // A second MainActivity started after switching to page 2 opens on page 2, so the selected
        // tab is kept across launches.
        assertEquals(2, ((ViewPager) view(start(new Intent(mContext, MainActivity.class)), R.id.vp_activity_main)).getCurrentItem());
    }

    /** Each network change sets the tabs up again; a page switch is still counted once. */
    @Test
    public void networkChangeKeepsOnePageSwitchEvent() throws Exception {
        // The analytics endpoint answers with an empty body, so tracking requests complete and
        // their URLs show up in server.requests.
        final StoreServer server = new StoreServer();
        server.answers.put("http://analytics.sample-vendor.example/track", "");
        try {
            MainActivity activity = start(new Intent(mContext, MainActivity.class));
            // A second connectivity broadcast after start sets the tabs up a second time; the
            // page-switch tracking must not be doubled by it.
            mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ((ViewPager) view(activity, R.id.vp_activity_main)).setCurrentItem(1);
            // Waits for the first page_hot event, then sleeps half a second so that a duplicate
            // sent a little later would also be recorded.
            StoreServer.waitFor(() -> String.join(" ", server.requests).contains("event_action=page_hot"));
            Thread.sleep(500);
            // split with limit -1 yields one more piece than there are matches: 2 pieces means one
            // event, and two events would give 3.
            assertEquals(2, String.join(" ", server.requests).split("event_action=page_hot", -1).length); // one event
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }
    }

    @Test
    public void settingsScreenShowsItsFragmentsAndBringsBackAnOpenOne() {
        // The item extra carries the enum constant's name(), not its ordinal.
        Intent intent = new Intent(mContext, SettingsActivity.class).putExtra(Constants.KEY_SETTINGS_TITLE, "Prefs")
                .putExtra(Constants.KEY_SETTINGS_ITEM, SettingsActivity.Settings.PREFERENCE.name());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        assertEquals("Prefs", settings.getSupportActionBar().getTitle());
        List<Fragment> shown = settings.getSupportFragmentManager().getFragments();
        // The preference screen shows two fragments in this order: GeneralFragment, then
        // TextCorrectFragment.
        assertTrue(shown.get(0) instanceof GeneralFragment && shown.get(1) instanceof TextCorrectFragment);

        // putExtra changes the same Intent object, so it still carries PREFERENCE; a new intent
        // for the same item only updates the title.
        controller.newIntent(intent.putExtra(Constants.KEY_SETTINGS_TITLE, "Again"));
        assertEquals("Again", settings.getSupportActionBar().getTitle());
        // Support fragments compare by identity, so equal lists mean the same fragment instances,
        // not new ones of the same classes.
        assertEquals(shown, settings.getSupportFragmentManager().getFragments());
        // The intent now carries ABOUT, so the fragments must be replaced; the looper is idled so
        // a pending fragment transaction runs before the list is read.
        controller.newIntent(intent.putExtra(Constants.KEY_SETTINGS_ITEM, SettingsActivity.Settings.ABOUT.name()));
        ShadowLooper.idleMainLooper();
        shown = settings.getSupportFragmentManager().getFragments();
        // Only the about fragment remains and both preference fragments are gone.
        assertTrue(shown.size() == 1 && shown.get(0) instanceof AboutFragment);
    }

    /** Job 2: the button shows the preview on the theme's background with the input method. */
    @Test
    public void fabShowsPreviewOnTheThemeBackgroundAndEnterOrTouchHidesIt() {
        MainActivity activity = start(new Intent(mContext, MainActivity.class));
        View preview = view(activity, R.id.input_preview);
        // Tapping the theme button shows the preview with the theme's background colour and opens
        // the soft keyboard.
        view(activity, R.id.theme_fab).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(0xFFF8BBD0, ((ColorDrawable) preview.getBackground()).getColor());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // An Enter key release in the edit text hides the preview again, leaving it INVISIBLE
        // rather than GONE.
        view(activity, R.id.input_edit_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.INVISIBLE, preview.getVisibility());

        view(activity, R.id.theme_fab).performClick();
        // A touch-down at (10, 10) on the activity also hides a shown preview.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, preview.getVisibility());
    }

    /** Job 4: a theme package's start opens Mine with that theme enabled and the preview shown. */
    @Test
    public void themePackageStartOpensMineWithItsThemeEnabled() {
        // Takes the second theme add-on; the order of the factory's list decides which theme that
        // is.
        KeyboardTheme mint = AnyApplication.getKeyboardThemeFactory(mContext).getAllAddOns().get(1);
        // Only onCreate runs. Given KEY_PARAM_THEME and the theme id, it leaves the
        // launch-from-theme state that tearDown clears, and the next MainActivity acts on that
        // state.
        Robolectric.buildActivity(LoadingActivityMy.class, new Intent()
                .putExtra(Constants.KEY_PARAM_THEME, true).putExtra(Constants.KEY_PARAM_ID, mint.getId())).create();
        MainActivity activity = start(new Intent(mContext, MainActivity.class));
        // The new main screen opens on tab 3, Mine, and the chosen theme becomes the enabled one.
        assertEquals(3, ((ViewPager) view(activity, R.id.vp_activity_main)).getCurrentItem());
        assertEquals(mint.getId(), AnyApplication.getKeyboardThemeFactory(mContext).getEnabledAddOn().getId());
        View preview = view(activity, R.id.input_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview background now uses this theme's colour, which differs from the value
        // checked in the preview button test.
        assertEquals(0xFFB2DFDB, ((ColorDrawable) preview.getBackground()).getColor());
    }
}
