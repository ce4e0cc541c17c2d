/*
 * Checks the category tab and the detail screen it opens, against StoreServer answers keyed by
 * full request URL. Tapping a category starts ThemeCagetoryDetailActivity for that category's tag.
 * The test then builds that activity from the recorded intent and pages its themes until a short
 * page. A second test points the connection at a dead port to check the failure paths of both
 * screens.
 */
package com.midanix.keyboard.ui.fragment;

import static com.midanix.keyboard.StoreServer.themes;
import static com.midanix.keyboard.StoreServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midanix.keyboard.StoreServer;
import com.midanix.keyboard.ui.activity.ThemeCagetoryDetailActivity;

import girly.keyboard.by.ticktock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeCategoryFragmentTest {
    private StoreServer mServer;

    @After
    public void tearDown() throws Exception {
        // Each test creates its own server in the test body; stopping it here frees the server
        // between tests.
        mServer.stop();
    }

    @Test
    public void categoryOpensPagedDetailOfItsTag() throws Exception {
        mServer = new StoreServer();
        mServer.answers.put("http://api.sampleapps.example/keyboard/category?bundle_id=bundle_001&version=2.5",
                "[{\"id\":\"1\",\"tag\":\"cute girl\",\"cover_url\":\"/c1.png\"},{\"id\":\"2\",\"tag\":\"love\"}]");
        // The tag goes into the query form-encoded, so "cute girl" is requested as cute+girl, and
        // the page number is appended.
        String tagUrl = "http://keyboard-api.example/keyboard/tag?tag=cute+girl&bundle_id=bundle_001&page=";
        mServer.answers.put(tagUrl + "1", themes(1, 10));
        mServer.answers.put(tagUrl + "2", themes(11, 2));

        View view = ThemeNewFragmentTest.show(new ThemeCategoryFragment());
        final RecyclerView categories = view.findViewById(R.id.recycler_view_category);
        // Waiting for position 1 makes sure both served categories are bound before row 0 is
        // tapped.
        waitFor(() -> categories.findViewHolderForAdapterPosition(1) != null);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf((android.app.Activity) view.getContext()).getNextStartedActivity();
        assertEquals(ThemeCagetoryDetailActivity.class.getName(), intent.getComponent().getClassName());

        // The detail takes its tag from the intent, which is why the action bar shows "cute girl".
        ThemeCagetoryDetailActivity detail = Robolectric.buildActivity(ThemeCagetoryDetailActivity.class, intent).setup().get();
        assertEquals("cute girl", detail.getSupportActionBar().getTitle());
        final RecyclerView list = detail.findViewById(R.id.recycler_view_activity_category);
        // Page 1 has ten themes; scrolling to position 10, just past them, asks for page 2.
        waitFor(() -> list.getAdapter().getItemCount() >= 11);
        list.scrollToPosition(10);
        // Two more themes make twelve, and a page of 2, shorter than 10, ends the paging.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        waitFor(() -> true);
        // Scrolling to the last item after the short page must not ask for page 3.
        assertFalse(mServer.requested(tagUrl + "3"));
    }

    /** The detail has no retry panel; its pull-down's spinner still stops. */
    @Test
    public void unreachableStoreShowsRetryPanelAndPullsStop() throws Exception {
        mServer = new StoreServer();
        ThemeNewFragmentTest.unreachableStore(new ThemeCategoryFragment(), R.id.refresh_theme_category);
        // The dead proxy port set by unreachableStore is still in place, so this detail load fails
        // too.
        ThemeCagetoryDetailActivity detail = Robolectric.buildActivity(ThemeCagetoryDetailActivity.class,
                new Intent().putExtra("key_theme_category", "love")).setup().get();
        final SwipeRefreshLayout layout = detail.findViewById(R.id.refresh_theme_category_detail);
        // The spinner is turned on by hand so that turning it off is something the test can
        // observe.
        layout.setRefreshing(true);
        ThemeNewFragmentTest.pull(layout);
        waitFor(() -> !layout.isRefreshing());
    }
}
