/*
 * Exercises the feedback screen inside SettingsActivity: attaching pictures through
 * PicChooseActivity, previewing and deleting them in PicPreviewActivity, and posting the form. The
 * HTTP proxy system properties point at a MockWebServer, so the test can read the post's request
 * line and multipart body. Replies arrive on other threads, so waitFor polls a condition while
 * draining the main looper. The attach list and the chooser grid are measured and laid out by hand
 * so that their view holders exist before they are tapped.
 */
package com.midanix.keyboard.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.midanix.keyboard.ui.activity.PicChooseActivity;
import com.midanix.keyboard.ui.activity.PicPreviewActivity;
import com.midanix.keyboard.ui.activity.SettingsActivity;
import com.midanix.keyboard.ui.adapter.PictureChooseAdapter;
import com.velnenor.VelneNor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import girly.keyboard.by.ticktock.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The feedback screen with its picture chooser and preview, posting through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    private Application mApp;
    private MockWebServer mServer;
    /**
     * The settings activity showing the feedback screen, opened fresh by SettingsScreensTest.open
     * in setUp.
     */
    private SettingsActivity mActivity;

    @Before
    public void setUp() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        // The keyboard is made the default input method before the screen opens.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(mApp, VelneNor.class).flattenToShortString());
        mServer = new MockWebServer();
        mServer.start();
        // Plain HTTP requests to any host now go through this local server, which is why the
        // recorded request line holds the full URL of the feedback host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        mActivity = SettingsScreensTest.open(mApp, SettingsActivity.Settings.FEEDBACK, R.string.navi_feedback);
    }

    @After
    public void tearDown() throws IOException {
        // The properties are cleared so later tests connect directly again.
        mServer.shutdown();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Creates missing parent folders and writes three bytes; that is not a decodable image, so
     * only a test that copies a real picture over it can check decoding.
     */
    private static File picture(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Polls up to 600 rounds of 50 ms, about 30 seconds, idling the main looper each round so
     * results posted from other threads get delivered; the last call decides the assertion.
     */
    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.call());
    }

    /**
     * Lays the list out at 480 x 800 so findViewHolderForAdapterPosition finds holders for its
     * tiles; the height spec 0 means UNSPECIFIED.
     */
    private RecyclerView attachList() {
        RecyclerView list = mActivity.findViewById(R.id.feedback_attach_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Taps tile {@code position} of the attach list and returns the intent it started. */
    private Intent tapTile(int position) {
        attachList().findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private void fill(String email, String content) {
        ((EditText) mActivity.findViewById(R.id.feedback_email)).setText(email);
        ((EditText) mActivity.findViewById(R.id.feedback_content)).setText(content);
    }

    /**
     * Message of the most recent alert dialog, or null if none was shown.
     */
    private String hint() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Waits until the grid's adapter lists a picture, then lays the grid out taller than the
     * feedback list so every tile in the ten-picture test has a holder.
     */
    private PicChooseActivity chooser(Intent intent) throws Exception {
        final PicChooseActivity chooser = Robolectric.buildActivity(PicChooseActivity.class, intent).setup().get();
        final RecyclerView grid = chooser.findViewById(R.id.recycler_picture_choose);
        waitFor("pictures listed", () -> grid.getAdapter().getItemCount() > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 480, 1600);
        return chooser;
    }

    /**
     * Taps one tile and lays the grid out again, so changed tiles are rebound before the next tap
     * or check.
     */
    private static void tick(PicChooseActivity chooser, int position) {
        RecyclerView grid = chooser.findViewById(R.id.recycler_picture_choose);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 480, 1600);
    }

    @Test
    public void sendsEmailContentAndPicturesThenCloses() throws Exception {
        // With the attach list still empty, its tile 0 opens the chooser, which lists this one
        // screenshot.
        picture(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Screenshots", "s.png");
        PicChooseActivity chooser = chooser(tapTile(0));
        tick(chooser, 0);
        RecyclerView grid = chooser.findViewById(R.id.recycler_picture_choose);
        // The chosen file's name is kept to find it later as the multipart filename.
        String chosen = new File(((PictureChooseAdapter) grid.getAdapter()).getCheckedPics().get(0)).getName();
        // After chooseFinish and an idle, the feedback list holds the picture plus the add tile: 2
        // items.
        chooser.chooseFinish(null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, attachList().getAdapter().getItemCount());

        mServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        fill("me@example.com", "Nice keyboard");
        mActivity.findViewById(R.id.feedback_send).performClick();
        // While the post is running, a progress dialog shows and the send button is disabled,
        // which blocks a second tap.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(mActivity.findViewById(R.id.feedback_send).isEnabled());

        // Blocks up to 30 seconds for the post to reach the server.
        RecordedRequest request = mServer.takeRequest(30, TimeUnit.SECONDS);
        assertEquals("POST http://api.sample-vendor.example/feedback/add_feedback HTTP/1.1", request.getRequestLine());
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"email\"") && body.contains("me@example.com"));
        assertTrue(body.contains("name=\"content\"") && body.contains("Nice keyboard"));
        assertTrue(body.contains("filename=\"" + chosen + "\""));

        // On success a toast appears and the progress dialog closes; after another 600 ms of
        // main-looper time, the screen finishes.
        waitFor("success toast", () -> mApp.getString(R.string.post_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void emptyFieldOrNoNetworkShowsItsDialog() {
        // Empty content is refused with a dialog.
        fill("me@example.com", "");
        mActivity.findViewById(R.id.feedback_send).performClick();
        assertEquals(mApp.getString(R.string.no_content), hint());

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the other dialog shows, and neither attempt sends a request.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill("me@example.com", "text");
        mActivity.findViewById(R.id.feedback_send).performClick();
        assertEquals(mApp.getString(R.string.no_network), hint());
        assertEquals(0, mServer.getRequestCount());
    }

    @Test
    public void failedPostShowsErrorAndSendWorksAgain() throws Exception {
        mServer.enqueue(new MockResponse().setResponseCode(500));
        fill("me@example.com", "text");
        final View send = mActivity.findViewById(R.id.feedback_send);
        for (int i = 1; i <= 2; i++) { // the server refuses the post, then it is gone
            // Round i waits for the i-th toast, so the first round's error toast cannot satisfy
            // the second round.
            final int toasts = i;
            send.performClick();
            waitFor("error toast", () -> ShadowToast.shownToastCount() == toasts
                    && mApp.getString(R.string.post_error).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(send.isEnabled());
            assertFalse(mActivity.isFinishing());
            // From the second round on there is no server, so the post fails on connect instead of
            // with a status code.
            mServer.shutdown();
        }
    }

    /** The screen is turned while posting: the old screen's late answer is dropped without a crash. */
    @Test
    public void answerAfterTurningTheScreenIsDropped() throws Exception {
        // An exception on a worker thread would reach the default handler instead of failing the
        // test, so it is captured here and checked afterwards.
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            fill("me@example.com", "text");
            mActivity.findViewById(R.id.feedback_send).performClick();
            mServer.takeRequest(30, TimeUnit.SECONDS);
            // The request has arrived but has no answer yet; recreating now means the answer comes
            // after the screen that sent it is gone.
            mActivity.recreate();
            mServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
            final int[] idles = {0};
            // Ends on a crash, or once the condition has been called 21 times, which is about
            // twenty 50 ms rounds of idling for the queued answer to be handled.
            waitFor("answer handled", () -> crash[0] != null || ++idles[0] > 20);
            assertNull(crash[0]);
        } finally {
            // Restores the previous handler so crash capture does not reach other tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A tile shows its picture cropped to the tile's shape, then rounded, not scaled to the picture's. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chooserTileShowsItsPictureCroppedToTheTile() throws Exception {
        File wide = picture(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Screenshots", "w.png");
        // The copied picture replaces the placeholder bytes; the check passes once the drawable's
        // size equals the tile's own size.
        Files.copy(new File("stubs/server/data/store/img/category.png").toPath(), wide.toPath(), StandardCopyOption.REPLACE_EXISTING); // 60 x 20
        RecyclerView grid = chooser(tapTile(0)).findViewById(R.id.recycler_picture_choose);
        final ImageView tile = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_item_choose);
        waitFor("picture cropped to the tile", () -> tile.getDrawable().getIntrinsicWidth() == tile.getWidth()
                && tile.getDrawable().getIntrinsicHeight() == tile.getHeight());
    }

    @Test
    public void chooserMarksChosenPathsAndStopsAtEight() throws Exception {
        String camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
        ArrayList<String> all = new ArrayList<>();
        // Ten pictures, two more than the eight that can be chosen.
        for (int i = 0; i < 10; i++) all.add(picture(camera, "p" + i + ".jpg").getAbsolutePath());
        Intent intent = new Intent(mApp, PicChooseActivity.class).putStringArrayListExtra(
                PicChooseActivity.KEY_CHOOSED_IMG, new ArrayList<>(Arrays.asList(all.get(3), "/gone.jpg")));
        RecyclerView grid = chooser(intent).findViewById(R.id.recycler_picture_choose);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList(all.get(3)), ((PictureChooseAdapter) grid.getAdapter()).getCheckedPics());

        // A fresh chooser opened from the still empty feedback list, so none of its pictures are
        // preselected.
        PicChooseActivity chooser = chooser(tapTile(0));
        // Tapping all ten tiles checks the first eight; the last two taps do not add to the
        // choice.
        for (int i = 0; i < 10; i++) tick(chooser, i);
        grid = chooser.findViewById(R.id.recycler_picture_choose);
        assertEquals(8, ((PictureChooseAdapter) grid.getAdapter()).getCheckedPics().size());
        // Tile 9 shows its overlay once the limit is reached.
        View blocked = grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.bg_item_choose);
        assertEquals(View.VISIBLE, blocked.getVisibility());
        chooser.chooseFinish(null);
        ShadowLooper.idleMainLooper();
        assertEquals(8, attachList().getAdapter().getItemCount()); // 8 pictures, no add tile
    }

    @Test
    public void deleteInPreviewUpdatesTheFeedbackList() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/a.png", "/b.png", "/c.png"));
        // The pictures-changed local broadcast fills the feedback list with three paths directly,
        // without the chooser.
        Intent changed = new Intent(FeedBackFragment.ACTION_PICTURES_CHANGED)
                .putStringArrayListExtra(FeedBackFragment.KEY_PICTURES_CHANGED, paths);
        android.support.v4.content.LocalBroadcastManager.getInstance(mApp).sendBroadcast(changed);
        ShadowLooper.idleMainLooper();

        // With pictures attached, tile 0 is a picture and opens the preview, titled position over
        // count: here 1/3.
        PicPreviewActivity first = Robolectric.buildActivity(PicPreviewActivity.class, tapTile(0)).setup().get();
        assertEquals("1/3", first.getSupportActionBar().getTitle().toString());
        Intent open = tapTile(1);
        assertEquals(PicPreviewActivity.class.getName(), open.getComponent().getClassName());
        PicPreviewActivity preview = Robolectric.buildActivity(PicPreviewActivity.class, open).setup().get();
        // Deleting in the preview opened from tile 1 removes /b.png, and the feedback list must
        // follow.
        shadowOf(preview).clickMenuItem(R.id.preview_delete);
        ShadowLooper.idleMainLooper();

        assertEquals(3, attachList().getAdapter().getItemCount()); // a, c and the add tile
        // The intent started from tile 0 carries the remaining paths under KEY_CHOOSED_IMG, in
        // their original order.
        assertEquals(Arrays.asList("/a.png", "/c.png"),
                tapTile(0).getStringArrayListExtra(PicChooseActivity.KEY_CHOOSED_IMG));
    }
}
