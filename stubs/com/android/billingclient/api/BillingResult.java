// Stand-in for Google Play Billing, which cannot be reached here (see BillingClient.java).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** The debug message. */
    public String getDebugMessage() {
        return debugMessage;
    }

    /** The response code, one of BillingClient.BillingResponseCode. */
    public int getResponseCode() {
        return responseCode;
    }
}
