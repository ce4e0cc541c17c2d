/*
 * Checks the analytics SDK's HTTP traffic under Robolectric by pointing the JVM's http proxy at a
 * MockWebServer, so requests to any analytics or promotion host land on the local server. setUp
 * starts the server and sets the proxy properties before any test sends anything. tearDown
 * destroys the SDK, clears those properties and stops the server. Tests drive the SDK through a
 * launch activity or through AnalyticsCenter directly, idle the main looper so posted work runs,
 * then read the request lines back through arrived. Going offline is played by clearing the shadow
 * ConnectivityManager's active network, and coming back by restoring it and broadcasting
 * CONNECTIVITY_ACTION.
 */
package com.common.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.common.android.LaunchActivity;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.utils.MkSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The analytics server is reached through the JVM's proxy, here a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server, port
     * and queue of recorded requests.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        // Answers 500 to any request whose path contains b=2 and 200 to all others; the
        // sendDataByGet test relies on this to make the second of its three lines fail.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().contains("b=2") ? 500 : 200);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        MkSDK.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /**
     * Waits for count requests one at a time: each round idles the main looper so posted work can
     * send, then blocks up to 30 seconds for the next request and fails with the index of the one
     * that never came. Returns request lines in arrival order.
     */
    private List<String> arrived(int count) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(30, TimeUnit.SECONDS);
            assertTrue("request " + i + " arrived", request != null);
            lines.add(request.getRequestLine());
        }
        return lines;
    }

    /** a caller's launch activity, as MainActivity */
    public static class Game extends LaunchActivity {
        /**
         * Gives the test a package-visible way to call setupNativeEnvironment on an activity that
         * is already set up.
         */
        void initSDK() { setupNativeEnvironment(); }
    }

    @Test
    public void startSendsSessionPromotionAndScreenEvents() throws Exception {
        // setup() takes the activity through create, start and resume before initSDK runs, and the
        // idle that follows lets work posted during the start run before the screen event is sent.
        Robolectric.buildActivity(Game.class).setup().get().initSDK();
        shadowOf(Looper.getMainLooper()).idle();
        AnalyticsManager.getInstance(app).sendScreenEvent("page_new");

        // Three requests are expected: session start, promotion query and the page_new screen
        // event. Joining them lets each assertion search all three whatever their order.
        String all = String.join("\n", arrived(3));
        assertTrue(all, all.contains("GET http://analytics.sample-vendor.example/track?platform=gp&"));
        assertTrue(all, all.contains("GET http://promotion.sample-vendor.example/f/ticktock/"));
        // The space after platform=32 is the one before the HTTP version in the request line, so
        // this checks that platform=32 is the last parameter of the promotion URL.
        assertTrue(all, all.contains("/?bundleID=" + app.getPackageName() + "&platform=32 "));
        assertTrue(all, all.contains("&bundleid=" + app.getPackageName() + "&"));
        assertTrue(all, all.contains("event_category=session&event_action=start"));
        assertTrue(all, all.contains("event_category=screen&event_action=page_new"));
    }

    @Test
    public void debugModeSendsNothing() throws Exception {
        // Debug mode is set before the session starts; then nothing may reach the server within
        // two seconds, not even the session start.
        AnalyticsCenter.getInstace().setDebugMode(true);
        AnalyticsCenter.getInstace().startSession(app, 0x45);
        AnalyticsCenter.getInstace().sendEvent("iap", "purchase", "success", -1L);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.takeRequest(2, TimeUnit.SECONDS));
    }

    @Test
    public void offlineEventsAreCachedAndSentWhenTheNetworkReturns() throws Exception {
        // The current network is kept so it can be restored later; a null active network makes the
        // SDK see no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AnalyticsCenter.getInstace().startSession(app, 0x45);
        AnalyticsCenter.getInstace().sendEvent("iap", "restore", "success", 5L);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any send made off the main looper time to happen, so the empty takeRequest that
        // follows means nothing was sent rather than not sent yet.
        Thread.sleep(500);
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        // The offline event is written to the AnalyticsReceiver shared preferences under
        // STR_ISCACHE, in the bean's query-string form with event_value=5 included.
        String cached = app.getSharedPreferences(AnalyticsReceiver.STR_ANALYTICSSHAR, 0)
                .getString(AnalyticsReceiver.STR_ISCACHE, "");
        assertTrue(cached, cached.contains("event_category=iap&event_action=restore&event_label=success&event_value=5"));

        // Restoring the network and broadcasting CONNECTIVITY_ACTION sets off the flush: two
        // cached requests are expected, one of them the restore event.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String all = String.join("\n", arrived(2));
        assertTrue(all, all.contains("event_action=restore"));
        Thread.sleep(300);
        // After the flush, the cache key must read back as an empty string.
        assertEquals("", app.getSharedPreferences(AnalyticsReceiver.STR_ANALYTICSSHAR, 0)
                .getString(AnalyticsReceiver.STR_ISCACHE, ""));
    }

    @Test
    public void sendDataByGetGivesBackTheLinesFromTheFailedOneOn() throws Exception {
        // Trace: &a=1 gets 200, &b=2 gets 500 and sending stops, so the returned buffer holds the
        // failed line and every line after it, and only two requests reached the server.
        StringBuffer unsent = AnalyticsUtils.sendDataByGet(server.url("/t").toString(), "&a=1\n&b=2\n&c=3\n");
        assertEquals("&b=2\n&c=3\n", unsent.toString());
        assertEquals(2, server.getRequestCount());
        // When every line succeeds, null is returned rather than an empty buffer.
        assertNull(AnalyticsUtils.sendDataByGet(server.url("/t").toString(), "&d=4\n"));
    }

    @Test
    public void beanWireFormat() {
        AnalyticsBean bean = new AnalyticsBean();
        bean.setPlatform(33);
        bean.setBuddleId("a.b");
        bean.setInstall_time(7L);
        bean.setCarrier("");
        bean.setEventCategory("iap");
        bean.setEventLabel("x y&z");
        // Only the fields that were set are written, in a fixed order. The empty carrier is left
        // out, platform 33 is written as amz, and the label is form-encoded, with the space as +
        // and & as %26.
        assertEquals("&platform=amz&bundleid=a.b&install_time=7&event_category=iap&event_label=x+y%26z", bean.toString());
        bean.setPlatform(32);
        // Platform 32 is written as gp.
        assertTrue(bean.toString().startsWith("&platform=gp&"));
    }
}
