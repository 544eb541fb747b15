/*
 * Stand-in for the Play Billing Library (com.android.billingclient), which no registry here serves.
 * Only the members that the app calls.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String mOriginalJson;

    public Purchase(String jsonPurchaseInfo, String signature) {
        // Drops the signature; the library also parses the JSON.
        mOriginalJson = jsonPurchaseInfo;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
