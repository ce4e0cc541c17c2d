/*
 * Opens ThemePreviewActivity for a theme built in code and checks the shortened title, the related
 * list loaded from a local StoreServer and the download counter request. It also checks the store
 * or apply action and the refusal of a theme that has no preview image. setUp gives the server
 * answers for the related request and the download counter, and tearDown stops it after each test.
 */
package com.midanix.keyboard.ui.activity;

import static com.midanix.keyboard.StoreServer.themes;
import static com.midanix.keyboard.StoreServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.StoreServer;
import com.midanix.keyboard.model.bean.ThemeBean;

import girly.keyboard.by.ticktock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemePreviewActivityTest {
    private StoreServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new StoreServer();
        // The related request carries the theme's package name, so this key must match the pkgName
        // set in preview; themes(2, 3) supplies the body.
        mServer.answers.put("http://keyboard-api.example/keyboard/related?bundle_id=bundle_001&version=2.5&theme=pkg.theme1", themes(2, 3));
        mServer.answers.put("http://keyboard-api.example/keyboard/add_downloads/", "{}");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /**
     * Each field set here feeds a check: the name for the title, the package for the related and
     * store requests, the uuid for the applied theme and the project code for the download
     * counter.
     */
    private static ThemePreviewActivity preview(String[] previewUrls) {
        ThemeBean theme = new ThemeBean();
        theme.setName("Cherry Blossom");
        theme.setPreviewUrls(previewUrls);
        theme.setPkgName("pkg.theme1");
        theme.setThemeUuid("girly-mint-0002");
        theme.setPrjCode("P1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemePreviewActivity.class)
                .putExtra("key_event", "skin_hot_").putExtra("key_theme_preview", theme);
        ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
        // Empties the started-intent queue so each test reads only the intents its own clicks
        // start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the setup screen that MyBaseActivity opens while the keyboard is not the default
        }
        return activity;
    }

    @Test
    public void showsThemeAndRelatedAndDownloadCountsAndOpensStore() throws Exception {
        ThemePreviewActivity activity = preview(new String[]{"/p1.png", "/p2.png"});
        // The 14-character name is cut to its first eight characters plus three dots.
        assertEquals("Cherry B...", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        final RecyclerView list = activity.findViewById(R.id.recycler_theme_preview);
        // The list fills from a network answer, so the test waits until it has four rows and the
        // pager row has been bound.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewById(R.id.pager_theme_preview) != null);
        // One pager page and one dot per preview URL: two URLs give 2 of each.
        assertEquals(2, ((ViewPager) list.findViewById(R.id.pager_theme_preview)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.dots_container)).getChildCount());

        activity.findViewById(R.id.preview_download).performClick();
        // The download counter is called with the project code, and the store page that opens
        // names the theme's package.
        waitFor(() -> mServer.requested("http://keyboard-api.example/keyboard/add_downloads/?prj_code=P1"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertTrue(market.getDataString().contains("pkg.theme1"));
    }

    @Test
    public void installedThemeIsAppliedAndReturnsToMain() {
        PackageInfo info = new PackageInfo();
        info.packageName = "pkg.theme1";
        // With the theme's package installed, the button reads Apply, and tapping it enables the
        // theme by its uuid instead of opening the store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ThemePreviewActivity activity = preview(new String[]{"/p1.png"});
        assertEquals("Apply", ((TextView) activity.findViewById(R.id.preview_download_tv)).getText().toString());

        activity.findViewById(R.id.preview_download).performClick();
        assertEquals("girly-mint-0002", AnyApplication.getKeyboardThemeFactory(activity).getEnabledAddOn().getId());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // KEY_APPLY marks the main-screen start as coming from applying a theme.
        assertTrue(main.getBooleanExtra(ThemePreviewActivity.KEY_APPLY, false));
    }

    @Test
    public void refusesThemeWithoutPreviewImages() {
        // A null array and an array whose only URL is empty both make the screen finish at once.
        assertTrue(preview(null).isFinishing());
        assertTrue(preview(new String[]{""}).isFinishing());
    }
}
