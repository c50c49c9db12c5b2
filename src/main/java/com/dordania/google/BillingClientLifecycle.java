package com.dordania.google;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Google Play {@link BillingClient}: connects it, queries product details and
 * purchases, launches the purchase flow, consumes purchases and reports the results to Unity.
 * <p>
 * This is a Singleton.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, ProductDetailsResponseListener {
    private static final String TAG = "BillingLifecycle";

    /**
     * volatile is required for the double-checked locking in getInstance, so a thread never sees a
     * partly built instance.
     */
    private static volatile BillingClientLifecycle instance;
    private Application application;
    /**
     * Purchases are observed with the use of LiveData.
     */
    public MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();
    /**
     * Product details params for all known products, keyed by product id.
     */
    public MutableLiveData<Map<String, BillingFlowParams.ProductDetailsParams>> skuDetailsLiveData = new MutableLiveData<>();

    private BillingClient billingClient;

    /**
     * Called by getInstance().
     */
    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * Returns the single instance, creating it on first use.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the BillingClient and starts the connection.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Create a new BillingClient in onCreate().
        BillingClient.Builder iapBuilder = BillingClient.newBuilder(application);
        // Registering this object routes every purchase result, from launchBillingFlow or
        // elsewhere, into onPurchasesUpdated.
        iapBuilder.setListener(this);
        iapBuilder.enablePendingPurchases();
        // Each call replaces billingClient with a new client, so calling create() twice drops the
        // reference to the earlier one.
        billingClient = iapBuilder.build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Closes the connection of the BillingClient.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * This method is called by BillingClient when the library is connected.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " "
                + billingResult.getDebugMessage());
    }


    /**
     * This method is called by BillingClient when the library is disconnected.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * This method is called by BillingClient when purchases are updated.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: responseCode=" + responseCode
                + ",debugMessage=" + debugMessage);

        // Only OK carries purchases; every other code reaches Unity as a bare response code with
        // no purchase data.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK with a null list still goes to processPurchases, which reports ERROR to
                // Unity for it.
                if (list == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(list);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                // Notify the bridge that the transaction was cancelled
                sendResponse(responseCode);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                // Notify the bridge that the item was already owned
                sendResponse(responseCode);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                // Notify the bridge that a developer error has occurred
                sendResponse(responseCode);
                break;
            default:
                // Notify the bridge of any other response code
                sendResponse(responseCode);
                break;
        }
    }

    /**
     * Sends a response code to the bridge.
     *
     * @param responseCode The response code to pass to the bridge
     */
    private void sendResponse(int responseCode) {
        // Pack the response code
        JSONObject jo =  new JSONObject();
        try {
            // Unity tells purchase replies from consume replies by "type": this path always sends
            // "GooglePlay_Pay", while consume results use "GooglePlay_Consume".
            jo.put("type", "GooglePlay_Pay");
            jo.put("response", responseCode);
        } catch (JSONException e) {
            // On a JSONException the object is still sent, holding only the fields added before
            // the failure.
            e.printStackTrace();
        }

        // Send the response to the bridge
        GoogleManager.sendResponseToUnity(jo.toString());
    }

    /**
     * Sends purchase details to the bridge.
     *
     * @param purchase     The purchase to send
     * @param responseCode The response code to pass to the bridge
     * @param type         The message type passed to the bridge
     */
    private void sendPurchaseResult(Purchase purchase, int responseCode, String type) {
        // Pack purchase details into a JSON object
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("response", responseCode);
            jo.put("developerPayload",purchase.getAccountIdentifiers().getObfuscatedAccountId());
            jo.put("data", purchase.getOriginalJson());
            jo.put("signature", purchase.getSignature());
            // Only the first entry of getProducts() is sent as "sku", even when a purchase lists several
            // products.
            jo.put("sku", purchase.getProducts().get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Send the response to the bridge
        GoogleManager.sendResponseToUnity(jo.toString());
    }

    /**
     * Handles purchases from onPurchasesUpdated() and queryPurchases().
     */
    private void processPurchases(List<Purchase> purchasesList) {
        // A null list is reported to Unity as ERROR, then still posted to purchasesLiveData, which
        // clears what consumePurchase can match.
        if (null != purchasesList) {
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
            sendResponse(BillingClient.BillingResponseCode.ERROR);

        }
        if (hasPurchaseListChanged(purchasesList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            sendResponse(BillingClient.BillingResponseCode.ERROR);
            return;
        }

        // Post to LiveData for use by the observing UI.
        purchasesLiveData.postValue(purchasesList);

        // Log status
        if (purchasesList != null) logAcknowledgementStatus(purchasesList);
        if (purchasesList == null) {
            return;
        }
        // Each purchase that is not acknowledged is sent as "GooglePlay_Pay" with OK; the rest are only
        // counted in the log.
        for (Purchase purchase : purchasesList) {
            if (!purchase.isAcknowledged()) {
                // Notify the bridge of the unacknowledged purchase
                sendPurchaseResult(purchase, BillingClient.BillingResponseCode.OK, "GooglePlay_Pay");
            }
        }
    }

    /**
     * Checks if the purchases changed; currently always reports no change.
     *
     * @param newPurchases some new purchase data
     * @return always false
     */
    private boolean hasPurchaseListChanged(List<Purchase> newPurchases)  {
        return false;
    }

    /**
     * Logs the acknowledgement status of the given purchases.
     *
     * @param purchasesList the list of purchases
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int acknowledgedCount = 0;
        int unacknowledgedCount = 0;
        for (Purchase p : purchasesList) {
            if (p.isAcknowledged()) {
                acknowledgedCount++;
            } else {
                unacknowledgedCount++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + acknowledgedCount +
                " unacknowledged=" + unacknowledgedCount);
    }

    /**
     * Queries Google Play Billing for existing in-app purchases and processes them.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases: INAPP");
        QueryPurchasesParams.Builder queryPurchasesBuilder = QueryPurchasesParams.newBuilder();
        queryPurchasesBuilder.setProductType(BillingClient.ProductType.INAPP);
        QueryPurchasesParams params = queryPurchasesBuilder.build();
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Results from this query take the same path as live updates, so purchases left
                // from earlier sessions reach Unity as "GooglePlay_Pay" too.
                processPurchases(list);
            }
        };
        billingClient.queryPurchasesAsync(params,purchasesResponseListener);
    }

    /**
     * Queries Google Play Billing for product details of the given products.
     *
     * @param skuList the products from the Catalog you want details for
     */
    public void querySkuDetailsAsync(List<QueryProductDetailsParams.Product> skuList) {
        QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();
        queryProductDetailsParamsBuilder.setProductList(skuList);
        QueryProductDetailsParams params = queryProductDetailsParamsBuilder.build();
        Log.i(TAG, "querySkuDetailsAsync");
        // The answer arrives in onProductDetailsResponse, because this object is the listener.
        billingClient.queryProductDetailsAsync(params, this);
    }

    /**
     * Callback from the billing library when queryProductDetailsAsync is called.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                // A new map replaces the old one on every OK, so products from earlier queries
                // that are missing from this list are no longer available to requestPay.
                Map<String, BillingFlowParams.ProductDetailsParams> newMap = new HashMap<>();
                for (ProductDetails skuDetails : list) {
                    Log.i(TAG, skuDetails.getProductId());
                    BillingFlowParams.ProductDetailsParams productInfo = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetails).build();
                    // requestPay looks entries up by the product id it receives, so the key from
                    // getProductId() must equal that id; a duplicate key keeps the last entry.
                    newMap.put(skuDetails.getProductId(), productInfo);
                }

                skuDetailsLiveData.postValue(newMap);
                Log.i(TAG, "onProductDetailsResponse: count " + newMap.size());
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

        }
    }

    /**
     * Launching the billing flow.
     * 新版google支付唤起方法
     * @param activity     the activity to use
     * @param flowParams   parameters for the launching the UI
     * @return the response code of the launch
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        // Only the launch status is returned; the purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
        return responseCode;
    }

    /**
     * Consumes the known purchase that contains the given product.
     * 新版google支付消耗方法
     * @param productId the product id of the purchase to consume
     */
    public void consumePurchase(String productId) {
        Purchase matchedPurchase=null;
        // The lookup only sees purchases posted by processPurchases, so a product must have been
        // reported as purchased before it can be consumed.
        if(null != purchasesLiveData.getValue())
            for (Purchase purchase:purchasesLiveData.getValue()){
                for (String string : purchase.getProducts()) {
                    if(string.equals(productId))
                    {
                        matchedPurchase=purchase;
                        // This break only leaves the inner loop, so when several purchases contain
                        // productId the last one in the list is consumed.
                        break;
                    }
                }
            }
        // With no match nothing is consumed and nothing is sent to Unity.
        if (matchedPurchase!=null)
        {
            // The listener needs an effectively final copy, because matchedPurchase is reassigned
            // in the loop.
            Purchase finalPurchase = matchedPurchase;
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(matchedPurchase.getPurchaseToken()).build();
            // Consume the purchase async
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            Log.d(TAG, (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                    ? "BillingResponseCode.OK" : "BillingResponseCode" + billingResult.getResponseCode());
                            // Unity receives the purchase with the consume result code, whether or
                            // not it is OK.
                            sendPurchaseResult(finalPurchase, billingResult.getResponseCode(), "GooglePlay_Consume");
                        }
            };
            Log.d(TAG, "consumePurchase:" + matchedPurchase.getProducts());
            billingClient.consumeAsync(consumeParams, listener);
        }

    }
}
