/*
 * Test helper that records a paid purchase in BillingClient.OWNED, the shared list of owned
 * purchases, so billing code under test sees the product as bought; clear() empties the list.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Test code only: the store records that the user paid for a product. */
public final class PaidStore {

    public static Purchase pay(String productId, String accountId) throws JSONException {
        JSONObject json = new JSONObject().put("productIds", new JSONArray().put(productId))
                .put("purchaseToken", "token-" + productId).put("obfuscatedAccountId", accountId);
        // The token and signature derive from the product id, so "gem_100" gets "token-gem_100"
        // and "signature-gem_100".
        Purchase purchase = new Purchase(json.toString(), "signature-" + productId);
        BillingClient.OWNED.add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.OWNED.clear();
    }
}
