/*
 * Stand-in for the Play Billing Library (com.android.billingclient), which no registry here serves.
 * Only the members that the app calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
