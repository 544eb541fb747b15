/*
 * Wraps the Play Billing client for one-time in-app products and hands purchase results to a
 * caller-supplied listener. The constructor builds the client with this object as its purchase,
 * connection and product-details listener, then connects. A successful setup queries details for
 * the fixed id list, and the response fills mProducts keyed by product id. startPurchase finds a
 * product in that map, launches the billing flow and, on OK, stores the listener and sets
 * mIsPurchasing. onPurchasesUpdated clears the flag and routes the outcome to that listener, so a
 * purchase can start only after details have arrived and only one flow runs at a time.
 */
package com.aldenia.flyffuniverse;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IAPManager implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    private final Activity mMainActivity;
    private final BillingClient mBillingClient;
    /**
     * Written only by onProductDetailsResponse and empty until the first successful query, so
     * until then getProduct returns null and startPurchase throws for every id.
     */
    private final HashMap<String, ProductDetails> mProducts = new HashMap<>();

    /**
     * Set only after launchBillingFlow returns OK and cleared only in onPurchasesUpdated;
     * startPurchase rejects any call while it is true.
     */
    private boolean mIsPurchasing = false;

    public IAPManager(@NonNull Activity activity) {
        mMainActivity = activity;
        // The listener set here is what makes onPurchasesUpdated receive purchase results;
        // enabling pending purchases for one-time products lets the client report purchases that
        // are not yet complete.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts().build())
                .build();
        // Runs after both final fields are assigned, because onBillingSetupFinished leads to
        // loadProducts, which uses mBillingClient.
        startSetup();
    }

    /**
     * A new array is built on each call; every id is queried as an INAPP product, and the order
     * does not affect the product map.
     */
    public String[] getProductIds(){
        return new String[]{
                "wcn_fu_fcoin_500_aos",
                "wcn_fu_fcoin_1000_aos",
                "wcn_fu_fcoin_2000_aos",
                "wcn_fu_fcoin_3000_aos",
                "wcn_fu_fcoin_5000_aos",
                "wcn_fu_fcoin_10000_aos"
        };
    }

    public ProductDetails getProduct(String productId){
        return mProducts.get(productId);
    }

    private void startSetup(){
        mBillingClient.startConnection(this);
    }

    private void loadProducts(){
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        String[] productIds = getProductIds();
        for (String productId : productIds) {
            productList.add(createQueryProductDetailsParamsProduct(productId, BillingClient.ProductType.INAPP));
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        // Passing this routes the result to onProductDetailsResponse, which replaces the map's
        // contents.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }

    private QueryProductDetailsParams.Product createQueryProductDetailsParamsProduct(String productId, @BillingClient.ProductType String productType){
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build();
    }

    public void startPurchase(String userId,
                              String productId,
                              PurchaseResultListener purchaseResultListener) throws Exception {
        // Checked before the product lookup, so a second call during an open flow fails even for a
        // valid id.
        if(mIsPurchasing) {
            throw new Exception("Purchase has already started.");
        }

        ProductDetails product = mProducts.get(productId);
        if(product == null){
            throw new Exception("Product does not exist.");
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Arrays.asList(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .build()
        );

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(userId)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        BillingResult billingResult = mBillingClient.launchBillingFlow(mMainActivity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // The flag and listener change only on OK; any other code leaves state untouched and
        // throws, so the caller can retry.
        if(responseCode == BillingClient.BillingResponseCode.OK){
            mIsPurchasing = true;
            mPurchaseResultListener = purchaseResultListener;
        }
        else{
            throw new Exception("launchBillingFlow() Error : responseCode = "
                    + responseCode + ", debugMessage = " + debugMessage);
        }
    }

    /**
     * Replaced on each successful launch and never reset, so late updates still reach the most
     * recent listener.
     */
    private PurchaseResultListener mPurchaseResultListener = null;

    interface PurchaseResultListener {
        void onPurchaseSuccess(@NonNull Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseError(String error);
    }

    /* PurchasesUpdatedListener */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Cleared before the null check, so an update arriving with no listener still unlocks
        // startPurchase.
        mIsPurchasing = false;
        if(mPurchaseResultListener == null){
            BillingLogUtil.d("[IAPManager.onPurchasesUpdated] Error : mPurchaseResultListener is null");
            return;
        }
        
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode){
            case BillingClient.BillingResponseCode.OK:
                // An OK result without purchases is reported as an error instead of a success.
                if(purchases == null || purchases.isEmpty()){
                    mPurchaseResultListener.onPurchaseError("Purchase is null.");
                }
                else {
                    // Each purchase in the update gets its own onPurchaseSuccess call; three
                    // purchases mean three callbacks.
                    for (Purchase purchase : purchases){
                        mPurchaseResultListener.onPurchaseSuccess(purchase);
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                mPurchaseResultListener.onPurchaseCanceled();
                break;
            default:
                mPurchaseResultListener.onPurchaseError("BillingResult error : responseCode = "
                        + responseCode + ", debugMessage = " + debugMessage);
                break;
        }
    }

    /* BillingClientStateListener */
    @Override
    public void onBillingServiceDisconnected(){
        // Only logs; the product map keeps what it held and no new connection is started here.
        BillingLogUtil.d("[IAPManager.onBillingServiceDisconnected]");
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult){
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // On a failed setup no query is made, so mProducts stays as it was, empty on first
        // connection.
        if(responseCode != BillingClient.BillingResponseCode.OK){
            BillingLogUtil.d("[IAPManager.onBillingSetupFinished] Error : responseCode = "
                    + responseCode + ", debugMessage = " + debugMessage);
            return;
        }

        loadProducts();
    }

    /* ProductDetailsResponseListener */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list){
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Returning before clear keeps the previously loaded products when a later query fails.
        if(responseCode != BillingClient.BillingResponseCode.OK){
            BillingLogUtil.d("[IAPManager.onProductDetailsResponse] Error : response = "
                    + responseCode + ", debugMessage = " + debugMessage);
            return;
        }

        // Clears and refills from the returned list only; if four of the six ids come back, only
        // those four can be bought.
        mProducts.clear();
        BillingLogUtil.d("========== products : " + list.size() + " ==========");
        for(ProductDetails product : list){
            mProducts.put(product.getProductId(), product);
            BillingLogUtil.d(product.toString());
        }
        BillingLogUtil.d("==============================");
    }
}
