/*
 * Robolectric tests of the multiple-vendor ad layer, where ad units come from comma-separated
 * manifest meta-data entries of the form VENDOR-unitId. Banners, interstitials, rewarded videos
 * and rects are preloaded, shown and removed while a listener records every callback in mEvents.
 * The tests check which unit is shown and where, the order of listener events, retries of failing
 * units, the Unity messages that AdsManager sends, and how entry prefixes are parsed. A DFP- entry
 * with no unit id serves as a unit that fails to load. tearDown destroys the AdsManager and
 * LockMask singletons and resets the platform, so no state crosses tests.
 */
package com.common.android.ads.platform.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.BannerAds;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.RectAds;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.view.LockMask;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultipleAdsTest {

    /**
     * Each callback appends the ad type's string form and the event, for example AdTypeBannerAds
     * loaded.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final AdsListenerWithRewarded mListener = new AdsListenerWithRewarded() {
        public void onAdsLoaded(AdType t) { mEvents.add(t + " loaded"); }
        public void onAdsFailed(AdType t, AdsErrorCode c) { mEvents.add(t + " failed"); }
        public void onAdsExpanded(AdType t) { mEvents.add(t + " expanded"); }
        public void onAdsCollapsed(AdType t) { mEvents.add(t + " collapsed"); }
        public void onAdsClicked(AdType t) { mEvents.add(t + " clicked"); }
        // Records the name, amount and skipped flag, for example rewarded coins 1 false.
        public void onRewarded(String name, int amount, boolean skipped) { mEvents.add("rewarded " + name + " " + amount + " " + skipped); }
    };
    private Activity mActivity;

    @Before
    public void setUp() {
        // A fresh resumed activity per test hosts the views and is passed to every getInstance.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Singletons created by getInstance would otherwise survive into the next test.
        AdsManager.destroy();
        LockMask.destroy();
        AppPlateform.setPlateform(AppPlateform.ANDROID);
    }

    @Test
    public void bannerTurnShowsTheNextLoadedUnitEvenAfterABlankEntry() throws Exception {
        // The first entry has an empty unit and the second is blank, so the first unit actually
        // shown is b2.
        meta("Phone Banner", "DFP-, , DFP-b2, DFP-b3");
        BannerAds banner = BannerAds.getInstance(mActivity);
        banner.preload();
        idle();
        banner.show();
        idle();
        ViewGroup parent = (ViewGroup) banner.getAdView();
        assertEquals("b2", ((PublisherAdView) parent.getChildAt(0)).getAdUnitId());

        Thread.sleep(13000); // a shown banner reloads itself after 12 s
        idle();
        Thread.sleep(3000); // the banners take turns every 15 s
        idle();
        // After the reload and the turn, the container holds both ad views: b2 hidden as GONE and
        // b3 visible at index 1.
        assertEquals(2, parent.getChildCount());
        assertEquals(View.GONE, parent.getChildAt(0).getVisibility());
        assertEquals("b3", ((PublisherAdView) parent.getChildAt(1)).getAdUnitId());
    }

    @Test
    public void interstitialDestroyedWhileLoadingIgnoresTheLateFailure() {
        meta("Phone Interstitial", "DFP-");
        InterstitialAds ads = InterstitialAds.getInstance(mActivity);
        ads.setAdsListener(mListener);
        ads.preload();
        // onDestroy comes after the request is sent but before the looper delivers its failure, so
        // the listener must stay silent.
        ads.onDestroy();
        idle(); // the request sent before onDestroy fails now
        assertTrue(mEvents.isEmpty());
    }

    /** Gives an ad unit list the way a caller's app does: as manifest meta-data. */
    private static void meta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the package manager's stored info for this app, so the SDK sees the entry
        // when it reads its own meta-data; each test calls this before creating the ads object.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString(key, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the queued tasks, then advances the main looper clock by ms, so delayed tasks due
     * within that span run too.
     */
    private static void idleFor(long ms) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AdActivity openAdActivity() {
        // Robolectric does not launch started activities itself, so the ad's activity is built
        // here from the next started intent and brought up.
        return Robolectric.buildActivity(AdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the first view of the activity's content frame, which these tests use to close the
     * ad.
     */
    private static void tap(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    @Test
    public void bannerShowsLoadedUnitAtChosenPositionAndRetriesFailedUnit() throws Exception {
        meta("Phone Banner", "DFP-, DFP-b2");
        AdsManager.getInstance(mActivity).setup(AdsManager.AD_BANNER, false);
        BannerAds banner = BannerAds.getInstance(mActivity);
        banner.setAdsListener(mListener);
        banner.setLayout(BannerAds.LAYOUT_TYPE.kLayoutTopCenter);
        banner.preload();
        idle();
        banner.show();
        idle();

        ViewGroup parent = (ViewGroup) banner.getAdView();
        assertSame(mActivity.findViewById(android.R.id.content), parent.getParent());
        // The top-center layout becomes a FrameLayout gravity of top plus horizontal center on the
        // container added to the content frame.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) parent.getLayoutParams()).gravity);
        assertEquals("b2", ((PublisherAdView) parent.getChildAt(0)).getAdUnitId());
        // The blank unit fails first, b2 then loads, and show reports expanded.
        assertEquals(Arrays.asList("AdTypeBannerAds failed", "AdTypeBannerAds loaded", "AdTypeBannerAds expanded"), mEvents);

        Thread.sleep(10500); // the AdsManager retries queued failed banners from 10 s on
        idle();
        // The fourth event is a second failure: the blank unit was retried and failed again.
        assertEquals("AdTypeBannerAds failed", mEvents.get(3));

        banner.remove();
        idle();
        // remove detaches the container and reports collapsed as the last event.
        assertNull(parent.getParent());
        assertEquals("AdTypeBannerAds collapsed", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void interstitialShowsBehindLockMaskAndPreloadsNextOne() {
        meta("Phone Interstitial", "DFP-i1,DFP-i2");
        InterstitialAds ads = InterstitialAds.getInstance(mActivity);
        ads.setAdsListener(mListener);
        ads.preload();
        idle();
        // show reports true, and LockMask's current activity becomes the caller's activity while
        // the ad shows.
        assertTrue(ads.show());
        idle();
        assertSame(mActivity, LockMask.getInstance().getCurActivity());

        AdActivity ad = openAdActivity();
        tap(ad);
        // Advances 300 ms so the delayed work after the tap runs before the checks.
        idleFor(300);

        assertTrue(ad.isFinishing());
        // Both units load on preload, expanded and collapsed frame the showing, and a final load
        // follows the close.
        assertEquals(Arrays.asList("AdTypeInterstitialAds loaded", "AdTypeInterstitialAds loaded",
                "AdTypeInterstitialAds expanded", "AdTypeInterstitialAds collapsed", "AdTypeInterstitialAds loaded"), mEvents);
    }

    @Test
    public void rewardedPlaysAndRewards() {
        meta("Phone_Rewarded_Zoneid", "DFP-r1");
        RewardedAds ads = RewardedAds.getInstance(mActivity);
        ads.setAdsListener(mListener);
        ads.preload();
        idle();
        assertTrue(ads.show());
        idle();
        tap(openAdActivity());
        idleFor(300);

        // A single tap completes the video: the reward of 1 coins, not skipped, comes between
        // expanded and collapsed, and a new load follows.
        assertEquals(Arrays.asList("AdTypeRewardedAds loaded", "AdTypeRewardedAds expanded",
                "rewarded coins 1 false", "AdTypeRewardedAds collapsed", "AdTypeRewardedAds loaded"), mEvents);
    }

    @Test
    public void rectsAreShownInCallersLayoutAndDetached() {
        meta("Phone Rect", "DFP-r1,DFP-r2");
        RectAds rects = RectAds.getInstance(mActivity);
        rects.setAdsListener(mListener);
        rects.preload();
        idle();
        LinearLayout list = new LinearLayout(mActivity);
        mActivity.setContentView(list);

        // Rects go straight into the caller's layout, not the content frame, and synchronously: no
        // idle is needed before counting them.
        rects.showAdIn(2, 20, list);
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof SingleRect);
        // A recycled holder whose item view is the layout makes the rects detach from it.
        rects.handleRecycle(new RecyclerView.ViewHolder(list) { });
        assertEquals(0, list.getChildCount());

        rects.showAdIn(2, 20, list);
        // remove clears them too; the rects report only their two loads and no expanded or
        // collapsed events.
        rects.remove();
        assertEquals(0, list.getChildCount());
        assertEquals(Arrays.asList("AdTypeRectAds loaded", "AdTypeRectAds loaded"), mEvents);
    }

    @Test
    public void adsManagerSendsUnityMessages() {
        final List<String> messages = new ArrayList<>();
        // Under the Unity platform, AdsManager also forwards events as Unity messages to the game
        // object named below.
        AppPlateform.setPlateform(AppPlateform.UNITY3D);
        meta("Phone Banner", "DFP-b1");
        meta("Phone Interstitial", "DFP-i1");
        AdsManager manager = AdsManager.getInstance(mActivity);
        manager.setGameObjName("AdsObject");
        manager.setUnityMsgLister(new UnityMessageListener() {
            public void sendMessage(String obj, String method, String param) {
                messages.add(obj + " " + method + " " + param);
            }
        });
        // The two type flags are combined with |, so the banner and the interstitial are set up
        // and preloaded together.
        manager.setup(AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL, false);
        manager.preloadAll();
        idle();
        manager.showAd(AdType.AdTypeBannerAds.getValue());
        manager.removeAd(AdType.AdTypeBannerAds.getValue());
        idle();

        // Each message carries the ad type's numeric value as a JSON string; the banner's expanded
        // and collapsed messages use the same value as its loaded message.
        assertEquals(Arrays.asList("AdsObject OnAdsLoaded {\"ad_type\":\"2720\"}", "AdsObject OnAdsLoaded {\"ad_type\":\"2722\"}",
                "AdsObject OnAdsExpanded {\"ad_type\":\"2720\"}", "AdsObject OnAdsCollapsed {\"ad_type\":\"2720\"}"), messages);
    }

    @Test
    public void unityMessageJsonCarriesRewardAndError() {
        final List<String> messages = new ArrayList<>();
        // No platform or game object is set here; only the method and the JSON parameter are
        // compared.
        AdsManager manager = AdsManager.getInstance(mActivity);
        manager.setUnityMsgLister(new UnityMessageListener() {
            public void sendMessage(String obj, String method, String param) {
                messages.add(method + " " + param);
            }
        });
        manager.onRewarded("coins", 5, true);
        manager.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.NETWORK_NO_FILL);

        // skipped true is sent as "1", and the amount is sent as a string.
        assertEquals("OnRewarded {\"item_name\":\"coins\",\"amount\":\"5\",\"isskipped\":\"1\"}", messages.get(0));
        // The error message is the error code's string form.
        assertEquals("OnAdsFailed {\"ad_type\":\"2724\",\"error_msg\":\"" + AdsErrorCode.NETWORK_NO_FILL + "\"}", messages.get(1));
    }

    @Test
    public void rewardedFallsBackToAdColonyWhenDfpHasNoUnit() {
        // The DFP entry has no unit, so the ADCOLONY zone z1 is used; the Rewarded AppID entry
        // uses the same vendor prefix.
        meta("Phone_Rewarded_Zoneid", "DFP-,ADCOLONY-z1");
        meta("Rewarded AppID", "ADCOLONY-app1");
        RewardedAds ads = RewardedAds.getInstance(mActivity);
        ads.setAdsListener(mListener);
        ads.preload();
        idle();
        assertTrue(ads.show());
        idle();
        // The ADCOLONY video shows as a dialog, not an AdActivity; clicking the first view of its
        // content completes it.
        Dialog video = ShadowDialog.getLatestDialog();
        ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idleFor(300);

        // Only the first five events are compared, since more may follow the close.
        assertEquals(Arrays.asList("AdTypeRewardedAds failed", "AdTypeRewardedAds loaded", "AdTypeRewardedAds expanded",
                "rewarded coins 1 false", "AdTypeRewardedAds collapsed"), mEvents.subList(0, 5));
    }

    @Test
    public void vendorPrefixesAreParsedFromMetaDataEntries() {
        // Each case gives an entry, its expected vendor code and its expected unit id; the unknown
        // MOPUB prefix gives -1 and no unit id.
        String[][] cases = {{"DFP-d1", "1", "d1"}, {"FAN-f1", "2", "f1"}, {"ADCOLONY-z1", "3", "z1"},
                {"FAN_NATIVE-n1", "4", "n1"}, {"MOPUB-m1", "-1", null}};
        for (String[] c : cases) {
            AdUnitEntry entry = new AdUnitEntry(c[0]);
            // The entry text is the assertion message, so a failing case is named.
            assertEquals(c[0], Integer.parseInt(c[1]), entry.getVendor());
            assertEquals(c[0], c[2], entry.getAdUnitId());
        }
    }
}
