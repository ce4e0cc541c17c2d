/*
 * Checks under Robolectric how GifUtil fetches the GIF tag list and how it hands a GIF file to the
 * current editor. The first test points the plain-HTTP proxy at a MockWebServer so the tag request
 * lands there, then shows that calling again right away sends nothing. The second binds EditorStub
 * editors with different MIME types and checks three cases in turn: a commit, a toast, and a view
 * intent.
 */
package com.midanix.keyboard.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnenor.EditorStub;
import com.velnenor.VelneNor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import girly.keyboard.by.ticktock.R;

@RunWith(RobolectricTestRunner.class)
public class GifUtilTest {

    @Test
    public void gifTagsAreAskedAtMostOnceADay() throws Exception {
        VelneNor ime = Robolectric.setupService(VelneNor.class);
        MockWebServer server = new MockWebServer();
        // Only one response is queued; the test then checks that no second request arrives at all.
        server.enqueue(new MockResponse().setBody("[\"cat\",\"wow\"]"));
        server.start();
        // The JVM proxy properties route plain-HTTP connections to the mock server whatever host
        // the URL names, so the request line keeps the absolute api.example URL.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            GifUtil.requestGifTags(ime);
            assertEquals("GET http://api.example/keyboard/giftag/ HTTP/1.1", server.takeRequest(30, TimeUnit.SECONDS).getRequestLine());
            // The tags are stored off the test thread, so this polls every 20 ms, up to 30 s in
            // all, until a last-fetch time is recorded.
            for (int i = 0; i < 1500 && GifUtil.readLastTime(ime) == 0; i++) Thread.sleep(20);
            // Recent and Trending lead the list, followed by the server's tags in their order.
            assertArrayEquals(new String[]{"Recent", "Trending", "cat", "wow"}, GifUtil.readGifTags(ime));

            GifUtil.requestGifTags(ime);
            // A null after 300 ms means the repeat call sent no request.
            assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.shutdown();
        }
    }

    @Test
    public void gifIsCommittedWhenTheEditorTakesGifElseViewedInItsApp() throws Exception {
        VelneNor ime = Robolectric.setupService(VelneNor.class);
        // The file sits in the cache folder's gifs directory, which the expected content URI maps
        // under the inputcontent authority.
        File dir = new File(ime.getCacheDir(), "gifs");
        dir.mkdirs();
        File gif = new File(dir, "a.gif");
        new FileOutputStream(gif).close();

        // Each EditorStub replaces the service's current editor info and connection, so the
        // following commit goes to the newest stub.
        EditorStub gifEditor = new EditorStub(ime, "com.chat", "image/gif");
        GifUtil.commit(ime, gif);
        assertEquals(1, gifEditor.committed.size());
        assertEquals("content://girly.keyboard.by.ticktock.inputcontent/gifs/a.gif",
                gifEditor.committed.get(0).getContentUri().toString());

        // An editor listing only image/png gets nothing committed, and the latest toast carries
        // the not-supported hint.
        EditorStub pngEditor = new EditorStub(ime, "com.chat", "image/png");
        GifUtil.commit(ime, gif);
        assertEquals(0, pngEditor.committed.size());
        assertEquals(ime.getString(R.string.hint_gif_insertion_not_support), ShadowToast.getTextOfLatestToast());

        // Registers an activity in the editor's package that views content URIs; with it present,
        // the refused GIF is sent there instead.
        ComponentName viewer = new ComponentName("com.chat", "com.chat.View");
        shadowOf(ime.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        shadowOf(ime.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        GifUtil.commit(ime, gif);
        Intent view = shadowOf(ime).getNextStartedActivity();
        assertEquals("com.chat", view.getPackage());
        // The viewer receives the same content URI that the GIF editor was given.
        assertEquals(gifEditor.committed.get(0).getContentUri(), view.getData());
    }
}
