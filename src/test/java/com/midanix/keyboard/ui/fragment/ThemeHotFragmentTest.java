/*
 * Loads the hot tab over https through StoreServer and pages it ten themes at a time until a short
 * page. The test checks the first row's name and download count. Its second test reuses the shared
 * unreachable-store check.
 */
package com.midanix.keyboard.ui.fragment;

import static com.midanix.keyboard.StoreServer.themes;
import static com.midanix.keyboard.StoreServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.midanix.keyboard.StoreServer;

import girly.keyboard.by.ticktock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeHotFragmentTest {
    private StoreServer mServer;

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /** The hot list comes from the https host, through the proxy's CONNECT tunnel. */
    @Test
    public void pagesHotThemesInServedOrderUntilShortPage() throws Exception {
        mServer = new StoreServer();
        mServer.useHttps();
        // Page numbers are appended to this prefix.
        String hot = "https://theme-api.example/keyboard/hot?bundle_id=bundle_001&version=2.5&page=";
        mServer.answers.put(hot + "1", themes(1, 10));
        mServer.answers.put(hot + "2", themes(11, 3));

        final RecyclerView list = ThemeNewFragmentTest.show(new ThemeHotFragment()).findViewById(R.id.recycler_view_hot);
        // at least: when the footer fits on the screen, it asks for page 2 before any scroll
        waitFor(() -> list.getAdapter().getItemCount() >= 11 && list.findViewHolderForAdapterPosition(0) != null);
        // The name and download count come straight from the served theme.
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_hot);
        assertEquals("Theme 1", first.getText().toString());
        TextView downloads = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_times_hot);
        assertEquals("99", downloads.getText().toString());
        // Position 10 is past the ten themes of page 1, which asks for page 2; its three themes
        // make 13.
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        waitFor(() -> true);
        // Page 2 held 3 themes, fewer than 10, so no page 3 may be requested.
        assertFalse(mServer.requested(hot + "3"));
    }

    @Test
    public void unreachableStoreShowsRetryPanelAndPullStops() throws Exception {
        mServer = new StoreServer();
        ThemeNewFragmentTest.unreachableStore(new ThemeHotFragment(), R.id.refresh_theme_hot);
    }
}
