/*
 * Loads the native engine library, then joins the engine to in-app purchases and to the now.gg
 * sign-in. The engine calls the static entry points. These reach the most recently created
 * activity through the static mSingleton and move their work onto the UI thread. Purchase results
 * come back through the listener methods, which pass them on to the native callbacks. onCreate
 * must have run before the engine calls any static entry point, because each one dereferences
 * mSingleton.
 */
package com.aldenia.flyffuniverse;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.aldenia.flyffuniverse.nowgg.login.NowggLogin;
import com.android.billingclient.api.Purchase;

/**
 * The launcher activity: it loads the engine library and joins it to billing and the now.gg
 * sign-in. The engine calls the static methods here and hears back through the native ones.
 */
public class SDLActivity extends Activity implements IAPManager.PurchaseResultListener {
    private static final String TAG = "SDL";

    protected static SDLActivity mSingleton;
    protected static SDLJoystickHandler mJoystickHandler;

    protected IAPManager mIAPManager;
    protected NowggLogin mNowggLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed load is only logged, and onCreate goes on to set up the singleton and the
            // managers.
            System.loadLibrary("main");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to load library main: " + e.getMessage());
        }
        mSingleton = this;
        mJoystickHandler = new SDLJoystickHandler();
        mIAPManager = new IAPManager(this);
        mNowggLogin = new NowggLogin(this, getString(R.string.nowgg_client_id));
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The joystick handler sees each event first, and only events it does not consume go on to
        // the framework.
        return mJoystickHandler.handleMotionEvent(event) || super.onGenericMotionEvent(event);
    }

    /* Called by the engine. */
    public static void externalLogin() {
        mSingleton.runOnUiThread(() -> mSingleton.mNowggLogin.signIn());
    }

    /* Called by the engine. */
    public static void startPurchase(String userId, String productId) {
        mSingleton.runOnUiThread(() -> {
            try {
                // This activity is passed as the result listener. An exception thrown
                // synchronously here reaches the engine as a purchase error carrying the
                // exception's message.
                mSingleton.mIAPManager.startPurchase(userId, productId, mSingleton);
            } catch (Exception e) {
                onNativePurchaseError(e.getMessage());
            }
        });
    }

    /* IAPManager.PurchaseResultListener */
    @Override
    public void onPurchaseSuccess(@NonNull Purchase purchase) {
        // The engine receives the purchase's original JSON text unchanged.
        onNativePurchaseSuccess(purchase.getOriginalJson());
    }

    @Override
    public void onPurchaseCanceled() {
        onNativePurchaseCanceled();
    }

    @Override
    public void onPurchaseError(String error) {
        onNativePurchaseError(error);
    }

    /* The engine's side. */
    public static native void onNativeExternalLogin(String sessionToken);

    public static native void onNativePurchaseSuccess(String purchaseJson);

    public static native void onNativePurchaseCanceled();

    public static native void onNativePurchaseError(String error);
}
