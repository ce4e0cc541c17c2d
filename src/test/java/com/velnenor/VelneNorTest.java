/*
 * Drives the keyboard service's input view under Robolectric: setUp builds the view, attaches it
 * to an activity, and the tests click its keys and panel items. One test walks the settings panel,
 * checking stored preferences, icons, started activities, sound, vibration and the font-size
 * dialog. The other sends the tag request to a plain-HTTP MockWebServer proxy and Giphy's HTTPS to
 * a second, TLS-terminating mock, then checks GIF tabs, paging, committing and the offline Recent
 * list. The helpers advance the main looper after acting so that posted work runs before each
 * assert.
 */
package com.velnenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.ui.activity.MainActivity;
import com.midanix.keyboard.ui.activity.SettingsActivity;
import com.velnenor.keyboards.views.AnyKeyboardViewBase;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import girly.keyboard.by.ticktock.R;

@RunWith(RobolectricTestRunner.class)
public class VelneNorTest {
    private VelneNor mIme;
    private ViewGroup mInputView;

    @Before
    public void setUp() {
        mIme = Robolectric.setupService(VelneNor.class);
        // Every findViewById in the tests searches this root.
        mInputView = (ViewGroup) mIme.onCreateInputView();
        // Setting it as an activity's content attaches it to a window, as the clicks and measures
        // below expect.
        Robolectric.setupActivity(Activity.class).setContentView(mInputView);
    }

    private void click(int id) {
        mInputView.findViewById(id).performClick();
        // Running 400 ms of main-looper time lets work the click posted, including delayed work,
        // finish before the next assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static Intent nextStarted() {
        // Takes the oldest activity start not yet read, so successive calls check starts in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private int iconOf(int id) {
        // Compares the resource id the shown drawable was created from, not its pixels.
        return shadowOf(((ImageView) mInputView.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void stopSeekAt(int id, int progress) {
        SeekBar seekBar = (SeekBar) mInputView.findViewById(id);
        seekBar.setProgress(progress);
        // Calls the listener's stop-tracking hook as a finished drag would; setProgress alone does
        // not invoke it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void settingsKeyOpensThemedPanelWhoseItemsPersistAndOpenScreens() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mIme);
        AnyKeyboardViewBase keyboard = (AnyKeyboardViewBase) mInputView.findViewById(R.id.keyboard_view);
        // the panel's pager has its pages' height at its first measure, before any other pass
        mInputView.findViewById(R.id.key_settings).performClick();
        View pager = mInputView.findViewById(R.id.setttingpager);
        // Width exactly 480, height unspecified: the pager must report a positive height from its
        // pages at this first measure.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(pager.getMeasuredHeight() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(mInputView.findViewById(R.id.key_settings).isSelected());
        assertNotNull(mInputView.findViewById(R.id.view_panel).getBackground());
        assertEquals(keyboard.getSettingContentNormalColor(), ((TextView) mInputView.findViewById(R.id.s_tv_sound)).getCurrentTextColor());

        // Each toggle flips one setting and its icon: autocaps goes from its default on to off,
        // gesture typing turns on, particles turn off.
        click(R.id.ll_autocaps);
        assertFalse(prefs.getBoolean(mIme.getString(R.string.auto_caps_key), true));
        assertEquals(R.drawable.vector_drawable_btn_cap_inactive, iconOf(R.id.s_btn_autocaps));
        click(R.id.ll_gesture);
        assertTrue(AnyApplication.getConfig().getGestureTyping());
        assertEquals(R.drawable.vector_drawable_btn_gesture_active, iconOf(R.id.s_btn_gesture));
        click(R.id.ll_particle);
        assertFalse(AnyApplication.getConfig().getParticleEnable());
        assertEquals(R.drawable.vector_drawable_btn_particle_off, iconOf(R.id.s_btn_particle));

        // sound panel: the volume plays the key sound, the vibration is felt on the next key
        click(R.id.ll_sound);
        // The volume is stored as the string "80".
        stopSeekAt(R.id.seekbar_sound, 80);
        assertEquals("80", prefs.getString(mIme.getString(R.string.custom_sound_volume_key), null));
        // The static sound pool is reached by reflection; the test marks the default key sound
        // loaded itself, then checks it was played.
        SoundPool pool = ReflectionHelpers.getStaticField(VelneNor.class, "sSoundPool");
        ShadowSoundPool shadowPool = shadowOf(pool);
        shadowPool.notifyResourceLoaded(R.raw.key_sound_default, true);
        assertTrue(shadowPool.wasResourcePlayed(R.raw.key_sound_default));
        stopSeekAt(R.id.seekbar_vibration, 30);
        // This click hides the sound panel, the seek bar's grandparent.
        click(R.id.seekbar_iv);
        assertEquals(View.INVISIBLE, ((View) mInputView.findViewById(R.id.seekbar_sound).getParent().getParent()).getVisibility());
        // This click both vibrates for the stored 30 ms and starts a page whose data names the
        // app's package.
        click(R.id.ll_rateus);
        assertEquals(30, shadowOf((Vibrator) mIme.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(nextStarted().getDataString().contains(mIme.getPackageName()));

        // Language, autocorrect, about and feedback each start SettingsActivity; afterwards the
        // panel is gone and the settings key unselected.
        click(R.id.ll_language);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.ll_autocorrect);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.ll_aboutus);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.ll_feedback);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(mInputView.findViewById(R.id.view_panel));
        assertFalse(mInputView.findViewById(R.id.key_settings).isSelected());

        // Reopens the panel; its settings item starts MainActivity with key_open_navi_setting set
        // to true.
        click(R.id.key_settings);
        click(R.id.ll_setting);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("key_open_navi_setting", false));

        // font size: the dialog's seek bar stores the size and reopens at it
        click(R.id.key_settings);
        // Font size closes the panel and opens a dialog; confirming progress 100 makes the next
        // dialog open at 100.
        click(R.id.ll_fontsize);
        assertNull(mInputView.findViewById(R.id.view_panel));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_fontsize)).setProgress(100);
        dialog.findViewById(R.id.seekbar_tv_ok).performClick();
        click(R.id.key_settings);
        click(R.id.ll_fontsize);
        assertEquals(100, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_fontsize)).getProgress());

        // settings key again closes the panel
        click(R.id.key_settings);
        // The first click opens the panel, this second one removes it.
        click(R.id.key_settings);
        assertNull(mInputView.findViewById(R.id.view_panel));
    }
    private List<String> tabs() {
        // Titles are read in child order, as the tabs appear on screen.
        ViewGroup container = (ViewGroup) mInputView.findViewById(R.id.gif_tab_container);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++)
            titles.add(((TextView) container.getChildAt(i)).getText().toString());
        return titles;
    }

    private void clickTab(int index) {
        ((ViewGroup) mInputView.findViewById(R.id.gif_tab_container)).getChildAt(index).performClick();
    }

    /**
     * Polls up to 1500 times, sleeping 20 ms and running 20 ms of main-looper time on each pass,
     * about 30 s in all. This lets network results posted to the UI land. It fails if the
     * condition still does not hold, then runs 100 ms more.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Records the ranges the adapter reports inserted, as "start+count". */
    private static List<String> insertions(RecyclerView.Adapter<?> adapter) {
        final List<String> ranges = new ArrayList<>();
        // Only insertions after registration are recorded, so callers register after the first
        // page to see just the next page's range.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                ranges.add(start + "+" + count);
            }
        });
        return ranges;
    }

    /** A TLS context whose key and trust are one self-signed certificate for the Giphy hosts. */
    private static SSLContext giphyTls() throws Exception {
        File store = File.createTempFile("giphy", ".p12");
        // Deleting the temp file leaves the path free, so keytool creates a new store there
        // instead of finding an empty file.
        store.delete();
        // Uses the JDK's keytool to make an RSA pair with a self-signed certificate naming both
        // Giphy hosts; waitFor blocks until the store is written.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                "-storepass", "secret", "-alias", "giphy", "-keyalg", "RSA", "-dname", "CN=api.giphy.com",
                "-ext", "SAN=dns:api.giphy.com,dns:media.giphy.com").start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the trust store, so clients using this context accept the mock
        // server's certificate.
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    /** Giphy: 25 GIFs for any query, paged by limit and offset; each GIF's file. */
    private static MockResponse giphy(RecordedRequest request, List<String> asked) throws Exception {
        // HTTPS through a proxy opens with CONNECT; this policy makes the mock switch that socket
        // to TLS, and the tunneled request comes back decrypted.
        if (request.getMethod().equals("CONNECT"))
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        HttpUrl url = request.getRequestUrl();
        // Every /media/ path gets the same GIF file, read relative to the working folder.
        if (url.encodedPath().startsWith("/media/"))
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File("stubs/server/data/gif/love-1.gif").toPath())));
        // Logs each API call as path, q and offset; trending calls have no q, so it shows as null.
        asked.add(url.encodedPath() + " " + url.queryParameter("q") + " " + url.queryParameter("offset"));
        int offset = Integer.parseInt(url.queryParameter("offset"));
        // The end is capped at 25: with limit 20, offset 0 gives g0 to g19, and offset 20 gives
        // g20 to g24 with count 5.
        int end = Math.min(25, offset + Integer.parseInt(url.queryParameter("limit")));
        StringBuilder data = new StringBuilder();
        for (int i = offset; i < end; i++)
            data.append(i > offset ? "," : "").append("{\"id\":\"g").append(i).append("\",\"images\":{\"fixed_height\":")
                    .append("{\"url\":\"https://media.giphy.com/media/g").append(i).append("/200.gif\"}}}");
        return new MockResponse().setBody("{\"data\":[" + data + "],\"pagination\":{\"total_count\":25,\"count\":"
                + (end - offset) + ",\"offset\":" + offset + "},\"meta\":{\"status\":200}}");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gifKeyListsTrendingAndTagGifsAndCommitsTheTappedOneThenShownUnderRecentOffline() throws Exception {
        MockWebServer tags = new MockWebServer();
        tags.enqueue(new MockResponse().setBody("[\"cat\",\"wow\"]"));
        final List<String> asked = new ArrayList<>();
        MockWebServer giphy = new MockWebServer();
        SSLContext tls = giphyTls();
        // The true flag makes the server a tunneling proxy: it first takes a plain CONNECT, then
        // TLS on the same socket.
        giphy.useHttps(tls.getSocketFactory(), true);
        giphy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return giphy(request, asked);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        SSLSocketFactory defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Connections trust the self-signed certificate only while this factory is the default;
        // finally puts the old one back.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("http.proxyHost", tags.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(tags.getPort()));
        // The https proxy properties tunnel HTTPS through the giphy mock, while the http ones send
        // the tag request to the tags mock.
        System.setProperty("https.proxyHost", giphy.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(giphy.getPort()));
        try {
            // before the server's tags arrive, the tabs come from gif_array
            click(R.id.key_gif);
            assertTrue(mInputView.findViewById(R.id.key_gif).isSelected());
            assertEquals(Arrays.asList(mIme.getResources().getStringArray(R.array.gif_array)), tabs());
            RecyclerView trending = (RecyclerView) mInputView.findViewById(R.id.gif_recycler_view);
            // The first trending page holds 20 GIFs; observing starts after it, so pages records
            // only the next load.
            waitFor(() -> trending.getAdapter().getItemCount() >= 20);
            List<String> pages = insertions(trending.getAdapter());
            // Scrolling to item 19, the last loaded one, asks for offset 20, which brings the
            // remaining 5 as one insertion, 20+5.
            trending.scrollToPosition(19);
            waitFor(() -> trending.getAdapter().getItemCount() == 25);
            assertEquals(Arrays.asList("/v1/gifs/trending null 0", "/v1/gifs/trending null 20"), asked);
            assertEquals(Arrays.asList("20+5"), pages);

            click(R.id.key_gif);
            // After closing and reopening, the tabs show the fetched tags after Recent and
            // Trending.
            click(R.id.key_gif);
            assertEquals(Arrays.asList("Recent", "Trending", "cat", "wow"), tabs());
            final RecyclerView list = (RecyclerView) mInputView.findViewById(R.id.gif_recycler_view);
            // Tab 2 is cat; its search starts at offset 0 and inserts 20 items at once.
            clickTab(2);
            List<String> catPages = insertions(list.getAdapter());
            waitFor(() -> list.getAdapter().getItemCount() == 20);
            assertEquals(Arrays.asList("0+20"), catPages);
            assertTrue(asked.toString(), asked.contains("/v1/gifs/search cat 0"));

            // The editor is bound just before the tap, so the GIF goes to it; the download is
            // saved in the cache as gifs/g0.gif, named by its id.
            final EditorStub editor = new EditorStub(mIme, "com.chat", "image/gif");
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            waitFor(() -> editor.committed.size() == 1);
            assertTrue(new File(mIme.getCacheDir(), "gifs/g0.gif").isFile());

            // With no active network, the Recent tab still lists the one committed GIF with its
            // image, and tapping it commits again.
            shadowOf((ConnectivityManager) mIme.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            clickTab(0);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertNotNull(((ImageView) list.findViewHolderForAdapterPosition(0).itemView).getDrawable());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(2, editor.committed.size());
        } finally {
            // Restores the HTTPS factory and clears all four proxy properties so later tests in
            // the same JVM connect directly.
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
            for (String p : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"})
                System.clearProperty(p);
            tags.shutdown();
            giphy.shutdown();
        }
    }
}
