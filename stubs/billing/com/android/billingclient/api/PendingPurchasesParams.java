/*
 * Stand-in for the Play Billing Library (com.android.billingclient), which no registry here serves.
 * Only the members that the app calls.
 */
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Records nothing; the library's flag enables pending one-time purchases.
         */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
