/*
 * Drives GoogleManager and the BillingClientLifecycle singleton inside a launched MainActivity
 * against the billing stub, whose launched flows end with USER_CANCELED and whose consume answers
 * ITEM_NOT_OWNED for unknown tokens. Purchases are planted with PaidStore.pay, and every reply to
 * the game is read from the OnAndroidPayRespone callback, so indices count from the start of each
 * test. Tests cover the catalogue query, purchase and consume replies, closing on destroy, and
 * relaying of response codes.
 */
package com.dordania.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.dordania.Game;
import com.dordania.activity.MainActivity;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private ActivityController<MainActivity> controller;
    private GoogleManager google;
    private BillingClientLifecycle billing;

    @Before
    public void start() {
        PaidStore.clear();
        controller = Game.launch();
        google = controller.get().googleManager;
        billing = BillingClientLifecycle.getInstance(null);
    }

    /**
     * All replies so far in this test, oldest first.
     */
    private static List<String> replies() {
        return Game.received("OnAndroidPayRespone");
    }

    private void query() {
        // The ids are passed as a JSON array; the bare id in the first test must leave the
        // catalogue null.
        google.querySkuDetails("[\"gem_100\",\"gem_500\"]");
        Game.idle();
    }

    @Test
    public void catalogueIsKeptAndOldPurchasesReported() throws Exception {
        google.querySkuDetails("gem_100");
        Game.idle();
        assertNull(billing.skuDetailsLiveData.getValue());
        query();
        assertEquals(Set.of("gem_100", "gem_500"), billing.skuDetailsLiveData.getValue().keySet());
        assertEquals(0, replies().size());

        // A planted unconsumed purchase must be reported as GooglePlay_Pay on the next catalogue
        // query.
        PaidStore.pay("gem_500", "{\"uid\":3}");
        query();
        JSONObject old = new JSONObject(replies().get(0));
        assertEquals("GooglePlay_Pay", old.getString("type"));
        assertEquals("gem_500", old.getString("sku"));
    }

    @Test
    public void purchaseLaunchesTheFlowAndReportsTheOutcome() throws Exception {
        query();
        // gem_999 is not in the catalogue, so no flow starts and no reply is sent; gem_100 starts
        // one that the stub ends with code 1.
        google.requestPay("{\"uid\":7}", "gem_999");
        Game.idle();
        assertEquals(0, replies().size());
        google.requestPay("{\"uid\":7}", "gem_100");
        Game.idle();
        assertEquals(List.of("{\"type\":\"GooglePlay_Pay\",\"response\":1}"), replies());

        Purchase paid = PaidStore.pay("gem_100", "{\"uid\":7}");
        billing.onPurchasesUpdated(new BillingResult(0, ""), List.of(paid));
        Game.idle();
        JSONObject reply = new JSONObject(replies().get(1));
        assertEquals(0, reply.getInt("response"));
        assertEquals("{\"uid\":7}", reply.getString("developerPayload"));
        assertEquals(paid.getOriginalJson(), reply.getString("data"));
        assertEquals("signature-gem_100", reply.getString("signature"));
        assertEquals("gem_100", reply.getString("sku"));

        // gem_500 was never bought here and gives no reply; the first gem_100 consume answers OK,
        // and the repeat answers 8, ITEM_NOT_OWNED, as the stub removed the purchase.
        google.consumePurchase("gem_500");
        google.consumePurchase("gem_100");
        Game.idle();
        google.consumePurchase("gem_100");
        Game.idle();
        assertEquals(4, replies().size());
        JSONObject consumed = new JSONObject(replies().get(2));
        assertEquals("GooglePlay_Consume", consumed.getString("type"));
        assertEquals(0, consumed.getInt("response"));
        assertEquals(8, new JSONObject(replies().get(3)).getInt("response"));
    }

    @Test
    public void destroyClosesTheConnection() {
        // After destroy the stub is disconnected, so the query logs -1, SERVICE_DISCONNECTED, and
        // the catalogue stays null.
        controller.destroy();
        assertTrue(Game.logged("BillingLifecycle", "closing connection"));
        query();
        assertTrue(Game.logged("BillingLifecycle", "onSkuDetailsResponse: -1"));
        assertNull(billing.skuDetailsLiveData.getValue());
    }

    @Test
    public void purchaseUpdatesReportTheirCodes() {
        // Codes 1, 7, 5 and 2 are relayed unchanged; the two final calls, OK with no purchases and
        // a null result, yield one reply between them, code 6.
        for (int code : new int[]{1, 7, 5, 2})
            billing.onPurchasesUpdated(new BillingResult(code, ""), null);
        billing.onPurchasesUpdated(new BillingResult(0, ""), null);
        billing.onPurchasesUpdated(null, null);
        Game.idle();
        assertEquals(List.of(1, 7, 5, 2, 6), responses());
    }

    private static List<Integer> responses() {
        // A JSON failure becomes an AssertionError, as the lambda cannot throw the checked
        // exception.
        return replies().stream().map(reply -> {
            try {
                return new JSONObject(reply).getInt("response");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).toList();
    }

    @Test
    public void productDetailsOnlyReplaceTheCatalogueWhenOk() {
        query();
        // Codes 1 and 6 keep the two-item catalogue; only OK replaces it, here with an empty one.
        billing.onProductDetailsResponse(new BillingResult(1, ""), List.of());
        billing.onProductDetailsResponse(new BillingResult(6, ""), List.of());
        Game.idle();
        assertEquals(2, billing.skuDetailsLiveData.getValue().size());
        billing.onProductDetailsResponse(new BillingResult(0, ""), List.of());
        Game.idle();
        assertEquals(0, billing.skuDetailsLiveData.getValue().size());
    }
}
