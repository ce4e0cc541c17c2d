/*
 * Tests SSCIAPHelper's in-app purchase flow under Robolectric against store classes whose static
 * fields the test sets through reflection. Each test starts a Game activity with a chosen platform
 * code and debug flag; its setupNativeEnvironment creates the helper singleton, and start can then
 * give the helper the billing service's public key and run setup. A purchase opens the store's
 * BuyActivity, which answerBuyScreen runs and whose result it hands back to the game. Owned items
 * are read from PurchaseDatabase. tearDown destroys the helper, resets the engine platform to
 * ANDROID, destroys AnalyticsCenter and sets both stores unpaid with nothing owned, so that each
 * test starts from the same state.
 */
package com.common.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.common.android.LaunchActivity;
import com.common.android.analytics.AnalyticsBean;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap_googleplay.PurchaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SSCIAPHelperTest {
    /** A caller of the SDK, as MyLaunchActivity: its start creates SSCIAPHelper. */
    public static class Game extends LaunchActivity {
        /**
         * Returned by the overrides below; the test sets them after create and before start, so
         * they are in place when start reads the overrides.
         */
        int code;
        boolean debug;
        @Override public int getPlatformCode() { return code; }
        @Override public boolean getDebugMode() { return debug; }
        void start() { setupNativeEnvironment(); }
    }

    /** The native (Cocos2d-x) side's callbacks. */
    static class NativeHelper extends SSCIAPHelper {
        final List<String> calls = new ArrayList<>();
        NativeHelper(Context c) { super(c); }
        /**
         * Records each native consume failure as text, response code then SKU, so a test can
         * compare the exact sequence of calls.
         */
        @Override public void consumeFailed(int responseCode, String purchase) { calls.add("consumeFailed " + responseCode + " " + purchase); }
    }

    final List<String> heard = new ArrayList<>();
    /**
     * Records each listener message as object, method and message joined by spaces; an empty
     * message leaves a trailing space, as in "Shop OnNoRestore ".
     */
    final UnityMessageListener unity = (obj, method, msg) -> heard.add(obj + " " + method + " " + msg);
    Game game;

    private SSCIAPHelper start(int platformCode, boolean setup) {
        // Debug is off.
        return start(platformCode, false, setup);
    }

    private SSCIAPHelper start(int platformCode, boolean debug, boolean setup) {
        // The activity is only created here, so the platform code and debug flag can be set before
        // start runs.
        game = Robolectric.buildActivity(Game.class).create().get();
        game.code = platformCode;
        game.debug = debug;
        game.start();
        // The singleton that start just created.
        SSCIAPHelper helper = SSCIAPHelper.getInstance();
        if (setup) {
            // Setup is given the billing service's public key first. Without setup, purchases
            // answer 11, as purchaseBeforeSetupOrOfflineFails shows.
            helper.setPublicKey(InAppBillingService.getInstance().getPublicKey());
            helper.onStartSetupBilling();
        }
        return helper;
    }

    /** Sets both store stand-ins paid or unpaid, with nothing owned. */
    private static void stores(boolean paid) throws Exception {
        // Both store classes carry a static sPaid flag. With it true, purchases through them
        // complete. With it false, the buy screen answers response 1.
        for (Class<?> store : new Class<?>[] { InAppBillingService.class, PurchasingService.class }) {
            Field f = store.getDeclaredField("sPaid");
            f.setAccessible(true);
            f.setBoolean(null, paid);
        }
        // Dropping InAppBillingService's cached instance and clearing PurchasingService's receipts
        // removes anything an earlier test bought.
        Field f = InAppBillingService.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        f = PurchasingService.class.getDeclaredField("sReceipts");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
    }

    /** Plays the store's buy screen for the purchase the game started, and hands its result back. */
    private void answerBuyScreen() {
        // Runs BuyActivity with the last intent the game started, then feeds that screen's result
        // code and data back to the game through receiveResult.
        Intent buy = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(BuyActivity.class, buy).create().get();
        shadowOf(game).receiveResult(buy, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private List<String> owned() {
        // Collects column 0 of every row that queryAllPurchasedItems returns, and closes the
        // cursor and the database before returning.
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        Cursor c = db.queryAllPurchasedItems();
        List<String> skus = new ArrayList<>();
        while (c.moveToNext()) skus.add(c.getString(0));
        c.close();
        db.close();
        return skus;
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the helper's network check sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        // Guarded because the helper singleton exists only once a game has started.
        if (SSCIAPHelper.getInstance() != null) SSCIAPHelper.getInstance().destory();
        // Tests switch the platform to UNITY3D or COCOS2DX, and this reset keeps that from leaking
        // into the next test.
        AppPlateform.setPlateform(AppPlateform.ANDROID);
        AnalyticsCenter.destroy();
        stores(false);
    }

    @Test
    public void setupSucceedsOnGooglePlayAndAmazon() {
        // Each code gets a fresh game and helper. The listener is set before setup so that it
        // receives this setup's result, which must succeed for both 32 and 33.
        for (int code : new int[] { 32, 33 }) {
            SSCIAPHelper helper = start(code, false);
            IapResult[] result = new IapResult[1];
            helper.setSetupBillingListener(r -> result[0] = r);
            helper.onStartSetupBilling();
            assertTrue(code + "", result[0].isSuccess());
        }
    }

    @Test
    public void unpaidPurchaseIsNotBoughtNorStored() {
        // The stores are unpaid here, so the purchase answers 1 and nothing is stored. An
        // analytics broadcast still has to report the failure.
        SSCIAPHelper helper = start(32, true);
        IapResult[] result = new IapResult[1];
        helper.onPurchase("gems", SSCIAPHelper.SKU_TYPE_MANAGE, (r, info) -> result[0] = r);
        answerBuyScreen();
        assertEquals(1, result[0].getResponse());
        assertTrue(owned().isEmpty());
        boolean sent = false;
        // Scans every broadcast the application sent for an AnalyticsBean in the data extra. An
        // iap/purchase event whose label starts with faild:network_error;gems counts as the
        // report.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            AnalyticsBean bean = (AnalyticsBean) i.getSerializableExtra("data");
            sent |= bean != null && "iap".equals(bean.getEventCategory()) && "purchase".equals(bean.getEventAction())
                    && bean.getEventLabel().startsWith("faild:network_error;gems");
        }
        assertTrue(sent);
    }

    @Test
    public void purchaseBeforeSetupOrOfflineFails() {
        SSCIAPHelper helper = start(32, false);
        IapResult[] result = new IapResult[1];
        helper.onPurchase("gems", SSCIAPHelper.SKU_TYPE_MANAGE, (r, info) -> result[0] = r);
        // The answer comes back at once: 11 when setup has not run, then 10 after setup when
        // offline.
        assertEquals(11, result[0].getResponse());
        helper.onStartSetupBilling();
        offline();
        helper.onPurchase("gems", SSCIAPHelper.SKU_TYPE_MANAGE, (r, info) -> result[0] = r);
        assertEquals(10, result[0].getResponse());
    }

    @Test
    public void restoreFindsNothingAndTellsUnity() {
        // For both platform codes, a restore query with nothing owned must send exactly one
        // message: OnNoRestore to the Shop object, with an empty message.
        for (int code : new int[] { 32, 33 }) {
            heard.clear();
            SSCIAPHelper helper = start(code, true);
            // The platform is switched after setup, and the answer is expected through the
            // UnityMessageListener set below.
            AppPlateform.setPlateform(AppPlateform.UNITY3D);
            helper.setUnityMessageListener(unity);
            helper.setGameObjName("Shop");
            helper.onQuery_Native(true);
            assertEquals(code + "", "[Shop OnNoRestore ]", heard.toString());
        }
    }

    @Test
    public void consumeOfAnUnownedItemFails() {
        // A second helper, built on the first helper's context, plays the native side; initIAP and
        // setup prepare it.
        NativeHelper helper = new NativeHelper(start(32, false).mContext);
        helper.initIAP();
        helper.onStartSetupBilling();
        // With COCOS2DX set, the native consume call reports failures through consumeFailed.
        AppPlateform.setPlateform(AppPlateform.COCOS2DX);
        IapResult[] result = new IapResult[1];
        helper.onConsumePurchase(new PurchaseBean("gems"), (p, r) -> result[0] = r);
        // Consuming an SKU that nobody owns answers 8, both to the listener and to the native
        // callback.
        assertEquals(8, result[0].getResponse());
        helper.onConsumePurchase_native("gems");
        assertEquals("[consumeFailed 8 gems]", helper.calls.toString());
    }

    @Test
    public void consumeBySkuAloneTakesTheOwnedPurchaseAndNativeHearsEarlyAnswers() throws Exception {
        // With paid stores the castle purchase completes. A consume by a PurchaseBean that holds
        // only the SKU must then succeed and leave the billing service with no inapp purchases.
        stores(true);
        SSCIAPHelper helper = start(32, true);
        helper.onPurchase("castle", SSCIAPHelper.SKU_TYPE_MANAGE, null);
        answerBuyScreen();
        IapResult[] result = new IapResult[1];
        helper.onConsumePurchase(new PurchaseBean("castle"), (p, r) -> result[0] = r);
        assertTrue(result[0].isSuccess());
        assertTrue(InAppBillingService.getInstance().getPurchases(3, game.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());

        // A fresh native helper consumes before setup (11) and then after setup while offline
        // (10); both answers must reach consumeFailed, in that order.
        NativeHelper early = new NativeHelper(game);
        early.initIAP();
        AppPlateform.setPlateform(AppPlateform.COCOS2DX);
        early.onConsumePurchase_native("gems");
        early.onStartSetupBilling();
        offline();
        early.onConsumePurchase_native("gems");
        assertEquals("[consumeFailed 11 gems, consumeFailed 10 gems]", early.calls.toString());
    }

    @Test
    public void paidPurchasesAreStoredOrConsumed() throws Exception {
        stores(true);
        SSCIAPHelper helper = start(32, true);
        AppPlateform.setPlateform(AppPlateform.UNITY3D);
        helper.setUnityMessageListener(unity);
        helper.setGameObjName("Shop");
        // The native-style purchase reports OnPurchaseSuccess to Shop, with the product id as
        // JSON.
        helper.onPurchase_Native("castle", SSCIAPHelper.SKU_TYPE_MANAGE);
        answerBuyScreen();
        assertEquals("[Shop OnPurchaseSuccess {\"product_id\":\"castle\"}]", heard.toString());
        IapResult[] result = new IapResult[1];
        // coins is unmanaged: its purchase succeeds, but only the managed castle ends up in the
        // database.
        helper.onPurchase("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE, (r, info) -> result[0] = r);
        answerBuyScreen();
        assertTrue(result[0].isSuccess());
        assertEquals("[castle]", owned().toString());
        // the store owns the managed item only (coins were consumed); a local query with an empty
        // database asks it and stores its answer
        markNotOwned("castle");
        // The local query must answer the one purchase the store owns and write castle back as
        // owned.
        Inventory[] inv = new Inventory[1];
        helper.onQuery(true, (r, i) -> inv[0] = i);
        assertEquals(1, inv[0].getAllPurchases().size());
        assertEquals("[castle]", owned().toString());
    }

    @Test
    public void debugLoggingAnswersLocalQueriesFromTheDatabaseOnly() throws Exception {
        stores(true);
        // Debug on. After castle is marked not owned, a local query succeeds with an empty
        // inventory, so its answer matches the database and not the store.
        SSCIAPHelper helper = start(32, true, true);
        helper.onPurchase("castle", SSCIAPHelper.SKU_TYPE_MANAGE, null);
        answerBuyScreen();
        markNotOwned("castle");
        IapResult[] result = new IapResult[1];
        Inventory[] inv = new Inventory[1];
        helper.onQuery(true, (r, i) -> { result[0] = r; inv[0] = i; });
        assertTrue(result[0].isSuccess());
        assertTrue(inv[0].getAllPurchases().isEmpty());
    }

    @Test
    public void refundedPurchaseIsStoredAsNotOwned() {
        SSCIAPHelper helper = start(32, true);
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        db.updatePurchasedItem("castle", 1);
        db.close();
        Inventory inv = new Inventory();
        inv.addPurchase(new PurchaseBean("castle", 2, "token"));
        // Calls the query listener directly with castle in purchase state 2, while the database
        // held castle with 1. castle then drops out of owned(), so state 2 is stored as not owned.
        helper._queryListener.onQueryInventoryFinished(new IapResult(0, null), inv);
        assertTrue(owned().isEmpty());
    }

    private void markNotOwned(String sku) {
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        // A value of 0 takes the SKU out of the owned() list.
        db.updatePurchasedItem(sku, 0);
        db.close();
    }
}
