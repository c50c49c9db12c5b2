/*
 * Connects Unity to Google Play billing, Google Sign-In and the in-app review flow, and sends
 * every result back as JSON through UnityPlayer.UnitySendMessage to the "GameManager" object. The
 * constructor sets up the billing singleton, the sign-in helper and the review manager, and every
 * later call relies on those fields being set. A purchase starts with querySkuDetails, which
 * caches product details and checks owned purchases. requestPay then looks up the cached details
 * by product id and launches the flow. BillingClientLifecycle reports the outcome later through
 * sendResponseToUnity, and consumePurchase consumes the purchase by product id.
 */
package com.dordania.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleManager {

    private Activity activity;
    private GoogleSignInHelper signInHelper;
    private BillingClientLifecycle lifecycle;
    private ReviewManager reviewManager;

    // unity 消息传递方法
    public static void sendResponseToUnity(String result) {
        Log.w("googleManager", "googleManager Response:" + result);
        // BillingClientLifecycle calls this static method for every billing reply, so all payment
        // messages reach Unity through this one method name, spelled exactly as the Unity receiver
        // expects.
        UnityPlayer.UnitySendMessage("GameManager", "OnAndroidPayRespone", result);
    }
    //构造函数
    public GoogleManager(Activity activity) {
        this.activity = activity;
        // create() is called directly inside initBillingLifecycle, so the BillingClient starts
        // connecting as soon as GoogleManager is built, before sign-in or review are set up.
        initBillingLifecycle();
        initSignIn();
        initReviewManager();
    }
    //InApp的初始化，获取
    public void initBillingLifecycle() {
        // getInstance hands back the same singleton on later calls, while create() builds a new
        // BillingClient each time, so a second GoogleManager replaces the client shared with the
        // first.
        lifecycle = BillingClientLifecycle.getInstance(activity.getApplication());
        lifecycle.create();
    }

    public void destroyBillingLifecycle() {
        if (lifecycle != null) {
            lifecycle.destroy();
        }
    }

    public void handleSignInResult(Intent data) {
        signInHelper.handleSignInResult(data);
    }

    public void consumePurchase(String productId) {
        if (lifecycle != null) {
            lifecycle.consumePurchase(productId);
        }
    }

    public void requestPay(String pidCallbackJson,String productId) {
        Log.v("googleManager", "requestPay---3333---");
        if (lifecycle != null) {
            Log.v("googleManager", "requestPay---4444---");
            // List with one SKU - the purchase details for this SKU will be launched
            List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>();
            // 得到商品档期设置
            if (lifecycle.skuDetailsLiveData.getValue() != null) {
                // If the map is present but lacks the id, the method returns. If no map has been
                // posted yet, products stays empty and the else branch logs. For example, with the
                // map {"gem_100": params}, "gem_100" launches a one-item flow and "gem_200"
                // returns here.
                BillingFlowParams.ProductDetailsParams productDetailsParams = lifecycle.skuDetailsLiveData.getValue().get(productId);
                if (productDetailsParams == null) {
                    Log.e("googleManager", "ProductDetailsParams is null");
                    return;
                }
                products.add(productDetailsParams);
            }
            // If the product details have already been fetched, then launch the billing
            // flow. Otherwise, do nothing as there aren't any SKUs to run the billing flow for
            if (!products.isEmpty()) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(products);
                // pidCallbackJson is passed to setObfuscatedAccountId unchanged.
                builder.setObfuscatedAccountId(pidCallbackJson);
                BillingFlowParams flowParams = builder.build();
                // The returned launch code is not used here; the outcome reaches Unity later
                // through onPurchasesUpdated.
                lifecycle.launchBillingFlow(activity, flowParams);
                Log.v("googleManager", "requestPay---5555---");
            } else {
                Log.e("googleManager", "Could not find SkuDetails to make purchase.");
            }
        }
    }

    /**
     * 支付开始，初始化数据
     *
     * @param skuIds 商品信息字符串
     */
    public void querySkuDetails(String skuIds) {
        // skuIds must be a JSON array string such as ["a","b"], and each entry becomes an "inapp"
        // product. If the string is not a valid array, parsing throws before either query runs,
        // and the empty catch means Unity gets no reply.
        if (lifecycle != null) {
            try {
                JSONArray skuIdsList = new JSONArray(skuIds);
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (int i = 0; i < skuIdsList.length(); i++) {
                    String skuID = skuIdsList.getString(i);
                    QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
                    productBuilder.setProductId(skuID);
                    productBuilder.setProductType("inapp");
                    products.add(
                            productBuilder.build()
                    );
                }
                lifecycle.querySkuDetailsAsync(products); // Execute the queryProductDetailsAsync request
                // Both queries are asynchronous and independent, so purchase results may arrive
                // before the product details map is posted.
                lifecycle.queryPurchases();
            } catch (Exception e) {
            }
        }
    }

    public void requestReview() {
        // On API 21 and later the Play in-app review flow is used; older devices open the store
        // page instead. Either path reports 0 for success or 1 for failure through
        // sendReviewResponse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Task<ReviewInfo> request = reviewManager.requestReviewFlow();

            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);

                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                                if (task.isSuccessful()) {
                                    // The flow has finished.
                                    sendReviewResponse(0);
                                } else {
                                    // Unclear whether there was an error or the flow was intentionally not shown.
                                    sendReviewResponse(1);
                                    Log.d("ReviewManager", "launchReviewFlow error");
                                }

                            }
                        });
                    } else {
                        // Error
                        sendReviewResponse(1);
                        Log.d("ReviewManager", "request ReviewManager error");
                    }
                }
            });
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=" + activity.getApplication().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(goToMarket);
                sendReviewResponse(0);
            } catch (Exception e) {
                e.printStackTrace();
                sendReviewResponse(1);
            }
        }
    }

    public void initReviewManager() {
        reviewManager = ReviewManagerFactory.create(activity);
    }

    //返回结果值至unity
    public void sendReviewResponse(int code) {
        // Pack the response
        JSONObject jo = new JSONObject();

        try {
            jo.put("code", code);
            // Unity receives {"code":0} or {"code":1} on "OnGoogleReviewsResponse", a separate
            // method from the payment replies.
            UnityPlayer.UnitySendMessage("GameManager", "OnGoogleReviewsResponse",
                    jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //-------------下面是登录方法------------------------------------------------------------------
    //开始sign
    public void startSignIn(int requestCode) {
        // signInHelper is created in initSignIn during construction, so this and signOut only pass
        // calls through to it.
        signInHelper.startSignIn(requestCode);
    }

    public void initSignIn() {
        signInHelper = new GoogleSignInHelper(activity);
        signInHelper.initClient();
    }

    public void signOut() {
        signInHelper.signOut();
    }
}
