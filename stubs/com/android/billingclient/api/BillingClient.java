// Stand-in for Google Play Billing's BillingClient.
// The Play Store cannot be reached here, so this is a billing service that answers unpaid: it
// connects, answers product details for the in-app ids asked, holds no purchases, ends every
// launched purchase flow with the user not paying, and never sells. Calls made while it is not
// connected answer SERVICE_DISCONNECTED. Answers arrive on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The library's documented response codes. */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** What the store holds as owned by this user. The service itself never adds to it. */
    static final List<Purchase> OWNED = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are accepted; this service never has any. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Whether the client is connected. */
    public boolean isReady() {
        return connected;
    }

    /** Ends the connection. */
    public void endConnection() {
        connected = false;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        if (connected)
            for (Purchase purchase : OWNED)
                if (params.productType.equals(purchase.productType()))
                    list.add(purchase);
        BillingResult result = result(BillingResponseCode.OK);
        main.post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        if (connected)
            for (QueryProductDetailsParams.Product product : params.products)
                if (ProductType.INAPP.equals(product.productType))
                    list.add(new ProductDetails(product.productId));
        BillingResult result = result(BillingResponseCode.OK);
        main.post(() -> responseListener.onProductDetailsResponse(result, list));
    }

    /** Shows the purchase screen; the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = result(BillingResponseCode.OK);
        if (result.getResponseCode() == BillingResponseCode.OK)
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = result(BillingResponseCode.ITEM_NOT_OWNED);
        if (connected)
            for (Purchase purchase : OWNED)
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    OWNED.remove(purchase);
                    result = result(BillingResponseCode.OK);
                    break;
                }
        BillingResult answer = result;
        main.post(() -> responseListener.onConsumeResponse(answer, params.purchaseToken));
    }

    // The given code while connected, else SERVICE_DISCONNECTED.
    private BillingResult result(int code) {
        return connected ? new BillingResult(code, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }
}
