/*
 * Stand-in for the Play Billing Library (com.android.billingclient), which no registry here serves.
 * Only the members that the app calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Connects at once and answers every queried product. A launched purchase is reported afterwards,
 * posted to the main looper: unpaid (USER_CANCELED) unless a test has called setPaid(true).
 */
public class BillingClient {
    private static boolean sPaid = false;

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests only: whether the next purchases are paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Always reports OK and never disconnects, unlike the library's real bind to the Play
        // service.
        mHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProducts) {
            // Answers every queried product, with id and type only; the library leaves out
            // products it does not know.
            details.add(new ProductDetails(product.mProductId, product.mProductType));
        }
        mHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.mProductDetailsParamsList.get(0).mProductDetails.getProductId();
        String accountId = params.mObfuscatedAccountId;
        if (sPaid) {
            mHandler.post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                    Collections.singletonList(new Purchase(purchaseJson(productId, accountId), ""))));
        } else {
            mHandler.post(() -> mListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    private static String purchaseJson(String productId, String accountId) {
        try {
            return new JSONObject()
                    .put("productId", productId)
                    .put("obfuscatedAccountId", accountId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds with no checks and ignores the context, where the library throws on a missing
         * context or listener, or when pending purchases are not enabled.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }
}
