/*
 * Writes billing-flow debug messages to the Android log under one fixed tag.
 */
package com.aldenia.flyffuniverse;

import android.util.Log;

/**
 * Debug log of the billing flow.
 */
class BillingLogUtil {
    private static final String TAG = "Billing";

    static void d(String message) {
        Log.d(TAG, message);
    }
}
