/*
 * Stand-in for the Play Billing Library (com.android.billingclient), which no registry here serves.
 * Only the members that the app calls.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
