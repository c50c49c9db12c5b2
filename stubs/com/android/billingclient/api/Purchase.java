// Stand-in for Google Play Billing, which cannot be reached here (see BillingClient.java).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON and the store's signature of that JSON. */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        /** The obfuscated account id given to the purchase flow. */
        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json.optString("obfuscatedAccountId", null));
    }

    /** The purchase's JSON. */
    public String getOriginalJson() {
        return originalJson;
    }

    /** The product ids. */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++)
            products.add(ids.optString(i));
        return products;
    }

    /** The purchase token. */
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The signature. */
    public String getSignature() {
        return signature;
    }

    /** Whether the purchase is acknowledged. */
    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    String productType() {
        return json.optString("productType", BillingClient.ProductType.INAPP);
    }
}
