/*
 * Covers the Mine tab of MainActivity. It lists installed themes with the enabled one marked, and
 * tapping a row enables that theme while the footer row turns the pager to Hot. Because the list
 * loads on a background thread, openMine switches the pager to Mine, polls with real sleeps and
 * main-looper time until the adapter holds the expected count, then lays the list out so rows have
 * view holders. Other tests cover a theme package being applied and removed, cover images on
 * recycled rows, and leaving the tab before its load finishes. The last test checks the order the
 * load task sorts themes into.
 */
package com.midanix.keyboard.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.AppStart;
import com.midanix.keyboard.StoreServer;
import com.midanix.keyboard.ui.activity.LoadingActivityMy;
import com.midanix.keyboard.ui.activity.MainActivity;
import com.velnenor.VelneNor;
import com.velnenor.theme.KeyboardTheme;
import com.velnenor.theme.KeyboardThemeFactory;
import com.midanix.keyboard.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import girly.keyboard.by.ticktock.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeMineFragmentTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The bg_mine overlay is VISIBLE only on the enabled theme's row.
     */
    private static int mark(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bg_mine).getVisibility();
    }

    /** Turns the main screen to Mine and waits for its list to hold that many items, laid out. */
    private static RecyclerView openMine(MainActivity activity, int items) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.vp_activity_main)).setCurrentItem(3);
        RecyclerView list = null;
        // the list loads on a background thread
        for (int i = 0; i < 300 && (list == null || list.getAdapter().getItemCount() != items); i++) {
            // The real sleep lets the background load run, and idling the paused main looper
            // delivers its result.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            list = activity.findViewById(R.id.recycler_view_mine);
        }
        // 1000 and 2000 carry no mode bits, so both are UNSPECIFIED specs; the fixed layout box
        // afterwards is what binds the rows.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Job 3: installed themes with the enabled one marked; a tap enables another; the footer goes to Hot. */
    @Test
    public void mineTabListsThemesAndTappingOneEnablesIt() throws Exception {
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(mContext, VelneNor.class).flattenToString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<KeyboardTheme> themes = AnyApplication.getKeyboardThemeFactory(mContext).getAllAddOns();
        // One row per installed theme plus the footer.
        RecyclerView list = openMine(activity, themes.size() + 1);
        assertEquals(themes.size() + 1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mark(list, 0));
        assertEquals(View.INVISIBLE, mark(list, 1));

        // Without an item animator, the rows changed by the tap are rebound in place by the next
        // layout instead of being animated.
        list.setItemAnimator(null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Runs the adapter's change notifications, so the marks below reflect the new choice.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        // Row 1 is the second theme in the factory's order, so the list follows getAllAddOns'
        // order.
        assertEquals(themes.get(1).getId(), AnyApplication.getKeyboardThemeFactory(mContext).getEnabledAddOn().getId());
        assertEquals(View.INVISIBLE, mark(list, 0));
        assertEquals(View.VISIBLE, mark(list, 1));
        // Gives delayed main-thread work a second to show the input preview.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_preview).getVisibility());

        // Position themes.size() is the footer, past the last theme.
        list.findViewHolderForAdapterPosition(themes.size()).itemView.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_activity_main)).getCurrentItem());
    }

    /** Job 14: a theme package's theme is listed in Mine and applied by its launch; once removed, it is gone. */
    @Test
    public void themePackageIsListedAndAppliedThenGoneWhenRemoved() throws Exception {
        String lilac = "00000015-0000-4000-8000-000000000015";
        AppStart.installThemePackage(1000L);
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(mContext, VelneNor.class).flattenToString());
        // The launch with the theme flag and id is what applies the package's theme.
        Robolectric.buildActivity(LoadingActivityMy.class, new Intent()
                .putExtra(Constants.KEY_PARAM_THEME, true).putExtra(Constants.KEY_PARAM_ID, lilac)).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The preview's background must be the applied theme's exact ARGB colour.
        assertEquals(0xFFD1C4E9, ((ColorDrawable) activity.findViewById(R.id.input_preview).getBackground()).getColor());

        // Two app themes, the package's theme and the footer make 4 rows.
        RecyclerView list = openMine(activity, 4);
        // the app's own themes have no install time and come first, then the package's
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, mark(list, 0));
        // Row 2, the package's theme, is the enabled one.
        assertEquals(View.VISIBLE, mark(list, 2));

        shadowOf(mContext.getPackageManager()).deletePackage("girly.keyboard.theme.lilacdream");
        KeyboardThemeFactory factory = AnyApplication.getKeyboardThemeFactory(mContext);
        // With the package deleted, only the app's two themes remain, and the enabled theme falls
        // back to the first of them.
        assertEquals(2, factory.getAllAddOns().size());
        assertEquals(factory.getAllAddOns().get(0), factory.getEnabledAddOn());
    }

    /**
     * The centre pixel of the rounded cover serves as a fingerprint of the image shown; a cover
     * that is not a RoundedBitmapDrawable fails the cast.
     */
    private static int centre(ImageView cover) {
        RoundedBitmapDrawable d = (RoundedBitmapDrawable) cover.getDrawable();
        return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    /** A row recycled to another theme shows only that theme's cover, not a late one of the theme before. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recycledRowShowsOnlyItsOwnThemesCover() throws Exception {
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(mContext, VelneNor.class).flattenToString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two themes plus the footer.
        RecyclerView list = openMine(activity, 3);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        ImageView cover = row.itemView.findViewById(R.id.iv_mine);
        StoreServer.waitFor(() -> cover.getDrawable() != null);
        int own = centre(cover);

        // the row shows theme 0, whose cover is ready but not yet set, then theme 1 again
        list.getAdapter().bindViewHolder(row, 0);
        // Real time for theme 0's cover to finish loading; its delivery waits on the paused main
        // looper.
        Thread.sleep(500);
        list.getAdapter().bindViewHolder(row, 1);
        Thread.sleep(500);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued main tasks one at a time and checks the cover after each, so even a brief
        // swap to theme 0's cover fails.
        while (!looper.isIdle()) {
            looper.runOneTask();
            assertEquals(own, centre(cover));
        }
    }

    /** Mine is left right after it resumed, before its list loads in the background. */
    @Test
    public void leavingMineBeforeItsListLoadsDoesNotCrash() {
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work is queued instead of run, so the list load can be started only after the
        // fragment has gone.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ThemeMineFragment fragment = new ThemeMineFragment();
        View view = ThemeNewFragmentTest.show(fragment);
        ((FragmentActivity) view.getContext()).getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The first queued task is the list load; idling then delivers its result to the removed
        // fragment, and the test passes if nothing throws.
        queued.get(0).run();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unknownInstallTimesSortFirstThenNewest() {
        List<KeyboardTheme> themes = new ArrayList<>();
        // 0 stands for an unknown install time.
        for (long time : new long[]{100, 0, 300}) {
            KeyboardTheme theme = new KeyboardTheme(mContext, "id" + time, "t" + time, 0, 0, null);
            theme.setFirstInstallTime(time);
            themes.add(theme);
        }
        // ThemeComparator is an inner class of KeyboardThemeLoadTask, itself inner to
        // ThemeMineFragment, so both enclosing instances are needed.
        Collections.sort(themes, new ThemeMineFragment().new KeyboardThemeLoadTask().new ThemeComparator());
        List<Long> times = new ArrayList<>();
        for (KeyboardTheme theme : themes) times.add(theme.getFirstInstallTime());
        // Unknown first, then newest first: 100, 0, 300 sorts to 0, 300, 100.
        assertEquals(Arrays.asList(0L, 300L, 100L), times);
    }
}
