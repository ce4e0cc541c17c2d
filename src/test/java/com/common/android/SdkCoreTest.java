/*
 * Robolectric tests that drive the shared SDK through a LaunchActivity and check what it starts,
 * shows and reports. They cover the caller helpers of InternalInterfaceManager, the more-games
 * panel, share results and network notices sent to a Unity listener, NetworkUtil's no-network
 * dialog, the LockMask popup, and MkSDK's version string and teardown. Most tests first call
 * started(), which runs setupNativeEnvironment and drains the main looper. tearDown destroys the
 * SDK singletons and restores the Android platform, so each test begins from the same state.
 * Listener callbacks are recorded as strings in heard and compared as a whole.
 */
package com.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.listener.AnalyticsListener;
import com.common.android.moregame.MoreGameListener;
import com.common.android.moregame.MoreGames;
import com.common.android.system.SystemFunction;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;
import com.common.android.view.LockMask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkCoreTest {
    /**
     * Callback log shared by the listeners each test installs; JUnit creates a new instance per
     * test, so each test gets a fresh list.
     */
    private final List<String> heard = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the singletons the SDK keeps, as publicLibsVersionAndDestroy checks, so listeners
        // and state from one test do not reach the next.
        MkSDK.destroy();
        // Some tests set the platform statically; without this reset, later tests would run under
        // that platform.
        AppPlateform.setPlateform(AppPlateform.ANDROID);
    }

    /** a caller's launch activity after its start (setupNativeEnvironment) */
    private LaunchActivity started() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Called once setup() has created and resumed the activity; the idle that follows runs any
        // tasks queued on the main thread.
        activity.setupNativeEnvironment();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls for work done off the main thread: up to 200 rounds of draining the main looper
        // and sleeping 100 ms, about 20 s in all, stopping early once done returns true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Checked once more so a timeout fails the test instead of passing silently.
        assertTrue(done.call());
    }

    @Test
    public void callerFunctions() {
        LaunchActivity activity = started();
        InternalInterfaceManager iim = InternalInterfaceManager.getInstance(activity);

        // Each helper starts an activity or shows a widget, and the shadow records it so the test
        // can read them back in order.
        iim.openUrl("http://example.com/a");
        assertEquals(Uri.parse("http://example.com/a"), shadowOf(activity).getNextStartedActivity().getData());
        iim.sendMailByIntent("Hi", "Body");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The mail intent carries only the mailto: scheme as its data, with the subject as an
        // extra.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        iim.makeToast("toasted");
        assertEquals("toasted", ShadowToast.getTextOfLatestToast());
        iim.popAlertDialog("alert!");
        assertEquals("alert!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        String market = "market://details?id=" + app.getPackageName();
        // Registers a fake store app that resolves the market URI, so go2MarketDetail has a
        // target; the started component must belong to that package.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "Store";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.packageName = store.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
        iim.go2MarketDetail(app.getPackageName());
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Rating starts unset; clicking the rate dialog's positive button sets it and opens the
        // market details URI built above.
        assertFalse(iim.isRated());
        iim.rateUs();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the tasks queued by the click before the rated flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(iim.isRated());
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreGamesShownAndClosed() {
        LaunchActivity activity = started();
        // Records each MoreGameListener callback under a short label.
        MoreGames.getInstance().setListener(new MoreGameListener() {
            @Override public void onMoreGameIconDowloaded() { heard.add("icon"); }
            @Override public void onMoreGameDidAppeared() { heard.add("appeared"); }
            @Override public void onMoreGameDidDisappeared() { heard.add("disappeared"); }
        });
        InternalInterfaceManager.getInstance(activity).showMoreGame();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Showing the panel reports only appeared, and no icon event.
        assertEquals("[appeared]", heard.toString());
        // The panel's layout is the first child of the dialog's content frame. Its second child is
        // clicked as the close control, after which disappeared must follow.
        ViewGroup content = (ViewGroup) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[appeared, disappeared]", heard.toString());
    }

    @Test
    public void shareResultReachesTheUnityListener() {
        LaunchActivity activity = started();
        InternalInterfaceManager iim = InternalInterfaceManager.getInstance(activity);
        iim.setGameObjectName("Game");
        iim.setUnityMessageListener((obj, method, msg) -> heard.add(obj + " " + method + " " + msg));
        // Share type 0 with a three-byte image; the activity is expected to start for a result
        // with request code 161, using an outer intent that wraps the send intent in EXTRA_INTENT.
        iim.shareImageTo(0, new byte[]{1, 2, 3}, "title", "message");
        org.robolectric.shadows.ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(161, share.requestCode);
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The image is handed over through a content URI under the app's own .sdkshare authority.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://" + app.getPackageName() + ".sdkshare/"));
        // Feeding RESULT_OK back to the activity yields a single Unity message that carries the
        // share type as a JSON string.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals("[Game OnShareSuccessed {\"share_type\":\"0\"}]", heard.toString());
    }

    @Test
    public void notifyNetworkStatusFollowsThePlatform() {
        InternalInterfaceManager iim = InternalInterfaceManager.getInstance(started());
        iim.setGameObjectName("Game");
        iim.setUnityMessageListener((obj, method, msg) -> heard.add(obj + " " + method));
        iim.setNetworkCheckLister(() -> heard.add("android"));
        // Each platform value is tried with both statuses, six calls in all, yet only two entries
        // result: the Unity OnNetworkIsReady message and one network-check callback. Most of the
        // combinations therefore report nothing to either listener.
        for (int platform : new int[]{4, 1, 2}) {
            AppPlateform.setPlateform(platform);
            iim.notifyNetworkStatus(false);
            iim.notifyNetworkStatus(true);
        }
        assertEquals("[Game OnNetworkIsReady, android]", heard.toString());
    }

    @Test
    public void networkCheckDialogClosesWhenTheNetworkReturns() throws Exception {
        // Points NetworkUtil's reachability ping at the loopback address through a system
        // property.
        System.setProperty(NetworkUtil.PING_HOST_PROPERTY, "127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the shadow's default active network to restore later, then clears it so the first
        // check sees no network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        NetworkUtil.getInstance().setNetworkListener(new AnalyticsListener.NetworkListener() {
            @Override public void onPreCheck(NetworkUtil networkUtil) { heard.add("pre"); }
            @Override public void onPostCheck(NetworkUtil networkUtil, boolean ok) { heard.add("post " + ok); }
        });
        // Gaining window focus starts the network check; its result is awaited by polling rather
        // than by a single idle.
        activity.onWindowFocusChanged(true);
        idleUntil(() -> heard.contains("post false"));
        // The failed check leaves the no-network dialog showing; its title and its Settings and No
        // Thanks buttons are checked below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No network connection", ((TextView) dialog.findViewById(com.common.android.internal.R.id.dialog_title)).getText().toString());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No Thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Restoring the saved network and broadcasting the connectivity change leads to another
        // check, which must report true and dismiss the dialog.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> heard.contains("post true"));
        assertFalse(dialog.isShowing());

        // on an ethernet network the dialog's Settings opens the network settings too
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        NetworkUtil.getInstance().showSettingDlg();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lockMaskDimsTheScreenAndCloses() {
        // An earlier activity is kept alive so it can host masks after the later one finishes.
        Activity earlier = Robolectric.buildActivity(Activity.class).setup().get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Alpha 153 on the 0 to 255 scale becomes the alpha of the popup's color background, and
        // the popup's width spans the whole display.
        LockMask.getInstance().showMask(activity, LockMask.DEFAULT_UI_1, 153);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow mask = shadowOf(app).getLatestPopupWindow();
        assertTrue(mask.isShowing());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, mask.getWidth());
        assertEquals(153, Color.alpha(((ColorDrawable) mask.getBackground()).getColor()));
        // another layout takes the showing mask's place, and closeMask reaches it
        LockMask.getInstance().showMask(activity, LockMask.DEFAULT_UI_2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow loading = shadowOf(app).getLatestPopupWindow();
        assertTrue(loading.isShowing());
        // The first popup is no longer showing once the second layout has taken its place.
        assertFalse(mask.isShowing());
        LockMask.getInstance().closeMask();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        // the masking activity finishes: the next mask goes on the activity asking for it, after release() too
        activity.finish();
        LockMask.getInstance().showMask(earlier, LockMask.DEFAULT_UI_1, 153);
        // showMask records the asking activity at once, before any idle.
        assertEquals(earlier, LockMask.getInstance().getCurActivity());
        LockMask.getInstance().release();
        LockMask.getInstance().showMask(earlier, LockMask.DEFAULT_UI_2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A mask still appears after release(), so the LockMask singleton stays usable.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void publicLibsVersionAndDestroy() {
        started();
        // The versions are joined by |, which is escaped because split takes a regular expression.
        // The checks fix only the first two and last two positions, leaving the entries between
        // them open.
        String[] versions = MkSDK.getPublicLibsVersion().split("\\|");
        assertTrue(versions[0].startsWith("AnalyticsSDK:"));
        assertTrue(versions[1].startsWith("AdsSDK:"));
        assertTrue(versions[versions.length - 2].startsWith("InternalSDK:"));
        assertTrue(versions[versions.length - 1].startsWith("SdkSupportSDK:"));
        MkSDK.destroy();
        // After destroy, each of these getInstance calls gives null instead of a new instance.
        assertNull(SystemFunction.getInstance());
        assertNull(MoreGames.getInstance());
        assertNull(NetworkUtil.getInstance());
    }
}
