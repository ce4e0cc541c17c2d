/*
 * Tests the New tab and holds the helpers the other theme tests share: show attaches a fragment to
 * a plain themed activity, unreachableStore checks the failure panel and spinner, and pull fires a
 * SwipeRefreshLayout's listener. Every test starts a StoreServer that answers the recommend
 * request with three themes, which fill the list's header carousel. The list holds that header at
 * position 0, then recent themes paged ten at a time, then a footer while more pages may follow.
 * The counts checked below are built from those parts.
 */
package com.midanix.keyboard.ui.fragment;

import static com.midanix.keyboard.StoreServer.themes;
import static com.midanix.keyboard.StoreServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midanix.keyboard.StoreServer;

import girly.keyboard.by.ticktock.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemeNewFragmentTest {
    /**
     * The page number is appended to this prefix.
     */
    static final String RECENT = "http://keyboard-api.example/keyboard/recent?bundle_id=bundle_001&version=2.5&page=";
    private StoreServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new StoreServer();
        mServer.answers.put("http://keyboard-api.example/keyboard/recommend?bundle_id=bundle_001&version=2.5", themes(1, 3));
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /** Attaches the fragment to a plain activity, as MainActivity's pager does. */
    static View show(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme has to be set before setup inflates any views.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        // commitNow makes the fragment's view exist on return.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** With the store out of reach, the list shows the retry panel and a pull-down's spinner stops. */
    static void unreachableStore(Fragment fragment, int refreshId) throws Exception {
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        // The hot list uses https, so both schemes point at the dead port.
        System.setProperty("https.proxyPort", "1");
        View view = show(fragment);
        final View failed = view.findViewById(R.id.loading_failed_container);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        final SwipeRefreshLayout layout = view.findViewById(refreshId);
        // The spinner is turned on by hand so the test can see the failed load turn it off.
        layout.setRefreshing(true);
        pull(layout);
        waitFor(() -> !layout.isRefreshing());
    }

    @Test
    public void showsRecommendedAndPagesRecentUntilShortPage() throws Exception {
        mServer.answers.put(RECENT + "1", themes(1, 10));
        mServer.answers.put(RECENT + "2", themes(11, 3));
        View view = show(new ThemeNewFragment());
        final RecyclerView list = view.findViewById(R.id.recycler_view_new);
        // the carousel is the list's header, in the view tree once the list is laid out
        waitFor(() -> list.getAdapter().getItemCount() >= 12 && list.findViewById(R.id.dots_container_header) != null
                && ((ViewGroup) list.findViewById(R.id.dots_container_header)).getChildCount() == 3);
        ViewGroup dots = list.findViewById(R.id.dots_container_header);
        ViewPager pager = list.findViewById(R.id.viewPager_header);
        assertEquals(3, pager.getAdapter().getCount());
        // The two checks pin the dots' enabled flags as the carousel sets them: the second dot
        // enabled, the first not.
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        // Position 11 is the footer after the header and ten themes, and reaching it asks for page
        // 2; header plus 13 themes then makes 14, with no footer.
        list.scrollToPosition(11);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        list.scrollToPosition(13);
        waitFor(() -> true);
        assertFalse(mServer.requested(RECENT + "3"));
    }

    @Test
    public void unreachableStoreShowsRetryPanelAndPullStops() throws Exception {
        unreachableStore(new ThemeNewFragment(), R.id.refresh_theme_new);
    }

    @Test
    public void answersAfterLeavingTheScreenAreDropped() throws Exception {
        mServer.answers.put(RECENT + "1", themes(1, 10));
        Fragment fragment = new ThemeNewFragment();
        View view = show(fragment);
        ((FragmentActivity) view.getContext()).getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        final int[] idles = {0};
        // Because the && stops early, idles only counts up once both requests (recommend and page
        // 1) are in; 50 more rounds let the answers arrive with the fragment already removed, and
        // the test passes if nothing throws.
        waitFor(() -> mServer.requests.size() == 2 && ++idles[0] > 50);
    }

    @Test
    public void pullToRefreshReloadsFromTheFirstPage() throws Exception {
        mServer.answers.put(RECENT + "1", themes(1, 10));
        View view = show(new ThemeNewFragment());
        final RecyclerView list = view.findViewById(R.id.recycler_view_new);
        // 12 is the header, ten themes and the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        mServer.answers.put(RECENT + "1", themes(21, 4));
        pull((SwipeRefreshLayout) view.findViewById(R.id.refresh_theme_new));
        // A refresh with 4 themes gives 5 rows: the header plus 4, with no footer since 4 is under
        // 10; appending instead of restarting would give 16.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(1) != null
                && ((ViewGroup) list.findViewById(R.id.dots_container_header)).getChildCount() == 3);
        TextView first = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name_hot);
        // Position 1 is the first theme after the header.
        assertEquals("Theme 21", first.getText().toString());
    }

    /** What the layout does at the end of a pull-down: calls its refresh listener. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is a private field of the support SwipeRefreshLayout and is read by
        // reflection; if that field is missing, a NoSuchFieldException fails the caller.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void withoutNetworkShowsTheNotice() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        View view = show(new ThemeNewFragment());
        assertEquals(View.VISIBLE, view.findViewById(R.id.network_not_available).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.refresh_theme_new).getVisibility());
        // Not even the recommend request is sent.
        assertTrue(mServer.requests.isEmpty());
    }

    /** The retry's answer has themes without any of the optional fields. */
    @Test
    public void brokenAnswerShowsRetryPanelAndTapRetries() throws Exception {
        // An HTML body cannot be parsed as a theme list, so the load fails.
        mServer.answers.put(RECENT + "1", "<html>Bad gateway</html>");
        View view = show(new ThemeNewFragment());
        final View failed = view.findViewById(R.id.loading_failed_container);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);

        mServer.answers.put(RECENT + "1", "[{\"name\":\"A\",\"desc\":\"d\",\"cover_url\":\"/a.png\"},"
                + "{\"name\":\"B\",\"desc\":\"d\",\"cover_url\":\"/b.png\"}]");
        view.findViewById(R.id.loading_failed_tip).performClick();
        // The retry tap hides the panel at once, before any answer comes back.
        assertEquals(View.INVISIBLE, failed.getVisibility());
        final RecyclerView list = view.findViewById(R.id.recycler_view_new);
        // The header plus 2 themes, with no footer since 2 is under 10.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
