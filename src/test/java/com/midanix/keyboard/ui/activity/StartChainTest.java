/*
 * Walks the start chain from the loading video through the setup wizard to the main screen, acting
 * out the user's system-side steps by writing secure settings. The wizard has three steps: enable
 * the keyboard, switch to it and grant permissions. Each test checks which step's title
 * SplashActivity shows for a given state of those settings and permissions, or checks that it goes
 * straight to MainActivity.
 */
package com.midanix.keyboard.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.VideoView;

import com.velnenor.VelneNor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import girly.keyboard.by.ticktock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private Application mApp;
    /**
     * The keyboard's short component name, the form written into the enabled and default input
     * method settings.
     */
    private String mImeId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mImeId = new ComponentName(mApp, VelneNor.class).flattenToShortString();
        // The flag is static and shared across tests, so it is reset before each test rather than
        // relying on whatever ran before.
        LoadingActivityMy.launchFromTheme = false;
    }

    /**
     * Writes the setting, then notifies observers of its URI so a registered content observer sees
     * the change. It then idles the main looper five simulated seconds so the reaction, including
     * delayed posts, completes before the caller asserts.
     */
    private void setSecure(String name, String value) {
        Settings.Secure.putString(mApp.getContentResolver(), name, value);
        mApp.getContentResolver().notifyChange(Settings.Secure.getUriFor(name), null);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /**
     * Reads the next started intent from the application's shadow rather than from a single
     * activity's.
     */
    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    private String title(ActivityController<SplashActivity> splash) {
        return ((TextView) splash.get().findViewById(R.id.tv_splash_title)).getText().toString();
    }

    @Test
    public void loadingThenWizardPageByPage() {
        // Invoking the video's completion listener directly ends the video at once, which must
        // start SplashActivity and finish the loading screen.
        LoadingActivityMy loading = Robolectric.setupActivity(LoadingActivityMy.class);
        VideoView video = (VideoView) loading.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent toSplash = shadowOf(loading).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, toSplash).setup();
        // Nothing is enabled yet, so the wizard opens on its first step.
        assertEquals(mApp.getString(R.string.splash_title_enable), title(splash));

        // Enabled in the system settings: the app relaunches itself, which brings the wizard back.
        setSecure(Settings.Secure.ENABLED_INPUT_METHODS, "other/.Ime:" + mImeId);
        // ENABLED_INPUT_METHODS is colon-separated and this keyboard is the second entry, so the
        // check must find it anywhere in the list.
        Intent relaunch = nextStarted();
        assertTrue(relaunch.getBooleanExtra(LoadingActivityMy.KEY_RELAUNCH, false));
        // Started with KEY_RELAUNCH, the loading screen finishes during setup instead of playing
        // its video; the intent started next is handed to the existing splash as a new intent.
        LoadingActivityMy relaunched = Robolectric.buildActivity(LoadingActivityMy.class, relaunch).setup().get();
        assertTrue(relaunched.isFinishing());
        splash.newIntent(nextStarted());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Enabled but not yet the default, so the wizard moves to step two.
        assertEquals(mApp.getString(R.string.splash_title_switch), title(splash));

        // Becoming the default input method moves the wizard to the permission step with no tap
        // needed.
        setSecure(Settings.Secure.DEFAULT_INPUT_METHOD, mImeId);
        assertEquals(mApp.getString(R.string.splash_title_permission), title(splash));

        // The button requests the permissions; the test then grants both and delivers the result
        // callback itself.
        splash.get().findViewById(R.id.btn_splash).performClick();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        splash.get().onRequestPermissionsResult(9527,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // With all three steps done, the wizard starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void enabledKeyboardStartsOnStepTwo() {
        // Enabled but not default: a fresh wizard starts directly on step two.
        setSecure(Settings.Secure.ENABLED_INPUT_METHODS, mImeId);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(mApp.getString(R.string.splash_title_switch), title(splash));
    }

    @Test
    public void permissionStepSkippedWhenAllGranted() {
        // Both permissions and both settings are in place before creation, so the wizard hands
        // over to the main screen without showing a step.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        setSecure(Settings.Secure.ENABLED_INPUT_METHODS, mImeId);
        setSecure(Settings.Secure.DEFAULT_INPUT_METHOD, mImeId);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionOpensAppDetails() {
        setSecure(Settings.Secure.ENABLED_INPUT_METHODS, mImeId);
        setSecure(Settings.Secure.DEFAULT_INPUT_METHOD, mImeId);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // A single denied result sends the user to this app's details page in the system settings.
        splash.onRequestPermissionsResult(9527, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + mApp.getPackageName(), details.getDataString());
    }
}
