/*
 * Robolectric tests that drive SDLActivity through the same static entry points the engine calls,
 * and check what reaches the engine. EngineShadow records each native callback as text of the form
 * "name argument", in call order. The host classes play the game backend, the now.gg authenticator
 * and the accounts app. BillingClient.setPaid decides whether a purchase gets paid. Each test
 * starts from a fresh activity launched with the backend's URL, and runs queued main-looper work
 * before it asserts.
 */
package com.aldenia.flyffuniverse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.aldenia.flyffuniverse.nowgg.login.NowggLogin;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AccountsApp;
import host.EngineShadow;
import host.GameBackend;
import host.NowggAuthenticatorShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDLActivityTest {
    private static final String COINS = "wcn_fu_fcoin_500_aos";

    private Application app;
    private GameBackend backend;
    private SDLActivity activity;

    @Before
    public void setUp() throws Exception {
        // The recorded calls and the paid switch are static, so they are reset before every test
        // to keep the tests independent.
        EngineShadow.received.clear();
        BillingClient.setPaid(false);
        app = RuntimeEnvironment.getApplication();
        backend = new GameBackend();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent carries this test's backend URL under the extra hostUrl.
        launch.putExtra("hostUrl", backend.url());
        // setup() runs the lifecycle through onCreate, so mSingleton and both managers exist
        // before a test calls the static methods.
        activity = Robolectric.buildActivity(SDLActivity.class, launch).setup().get();
        // Runs whatever startup queued on the main looper before the test body begins.
        idle();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private static void idle() {
        // Runs every task already due on the main looper, so posted callbacks are delivered before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String expectedLogin(String accountName) {
        // The expected line combines the id token the authenticator issues for this account and
        // client id with the session token the backend maps it to.
        String idToken = NowggAuthenticatorShadow.idTokenFor(accountName, app.getString(R.string.nowgg_client_id));
        return "onNativeExternalLogin " + GameBackend.sessionTokenFor(idToken);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Test
    public void startLoadsTheSixCoinProducts() {
        IAPManager iapManager = activity.mIAPManager;
        for (String productId : iapManager.getProductIds()) {
            assertNotNull(productId, iapManager.getProduct(productId));
        }
        // There are exactly six product ids, and each one must have loaded details after startup.
        assertEquals(6, iapManager.getProductIds().length);
    }

    @Test
    public void signInWithAnAccountReachesTheEngine() throws Exception {
        // An account of type ralvolin.gg already exists, so the sign-in needs no accounts-app
        // screen.
        AccountManager.get(app).addAccountExplicitly(new Account("player", "ralvolin.gg"), null, null);
        SDLActivity.externalLogin();
        idle();
        assertEquals(Collections.singletonList(expectedLogin("player")), EngineShadow.awaitReceived(1));
    }

    @Test
    public void signInWithoutAnAccountAddsOneThenReachesTheEngine() throws Exception {
        SDLActivity.externalLogin();
        idle();
        // With no account, the sign-in opens the accounts app, and answering there with a new name
        // lets the flow carry on to the engine.
        assertTrue(AccountsApp.answer(app, "newcomer"));
        idle();
        assertEquals(Collections.singletonList(expectedLogin("newcomer")), EngineShadow.awaitReceived(1));
    }

    @Test
    public void anAuthenticatorAnswerWithoutTheFlagGivesNoLogin() {
        Account account = new Account("player", "ralvolin.gg");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        SDLActivity.externalLogin();
        // The account goes away before the authenticator answers.
        AccountManager.get(app).removeAccountExplicitly(account);
        idle();
        // The failed token request is logged, and nothing is sent to the engine.
        assertTrue(ShadowLog.getLogsForTag("NowggLogin").stream()
                .anyMatch(log -> log.msg.startsWith("run: get token failed")));
        assertEquals(Collections.emptyList(), EngineShadow.received);
    }

    @Test
    public void aRefusedTokenGivesNoLogin() throws Exception {
        // An empty token goes straight to verification on a new NowggLogin. The answer arrives
        // asynchronously, so the log is polled for up to 100 × 50 ms = 5 s before the check.
        new NowggLogin(activity, "client").verifyToken("");
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("NowggLogin").stream()
                .noneMatch(log -> log.msg.equals("onResponse() http code 401")); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("NowggLogin").stream()
                .anyMatch(log -> log.msg.equals("onResponse() http code 401")));
        assertEquals(Collections.emptyList(), EngineShadow.received);
    }

    @Test
    public void anAccountsAppAnswerOtherThanZeroStopsTheSignIn() {
        SDLActivity.externalLogin();
        idle();
        Intent screen = AccountsApp.startedScreen(app);
        // Result code 1 from the accounts screen ends the sign-in: the screen is gone and the
        // engine hears nothing.
        screen.getParcelableExtra("resultReceiver", ResultReceiver.class).send(1, new Bundle());
        idle();
        assertNull(AccountsApp.startedScreen(app));
        assertEquals(Collections.emptyList(), EngineShadow.received);
    }

    @Test
    public void aPaidPurchaseReachesTheEngine() throws Exception {
        BillingClient.setPaid(true);
        SDLActivity.startPurchase("42", COINS);
        idle();
        assertEquals(1, EngineShadow.received.size());
        String[] call = EngineShadow.received.get(0).split(" ", 2);
        assertEquals("onNativePurchaseSuccess", call[0]);
        JSONObject purchase = new JSONObject(call[1]);
        assertEquals(COINS, purchase.getString("productId"));
        assertEquals("42", purchase.getString("obfuscatedAccountId"));
    }

    @Test
    public void aSecondPurchaseIsRefusedWhileAnUnpaidOneEndsCanceled() {
        // Both calls are made before idle. The second finds the first still open and is refused
        // first, and then the unpaid first purchase ends as canceled, in that order.
        SDLActivity.startPurchase("42", COINS);
        SDLActivity.startPurchase("42", COINS);
        idle();
        assertEquals(Arrays.asList("onNativePurchaseError Purchase has already started.",
                "onNativePurchaseCanceled"), EngineShadow.received);
    }

    @Test
    public void anUnknownProductIsAnError() {
        // An id outside the six loaded products is rejected with an error rather than opening a
        // billing flow.
        SDLActivity.startPurchase("42", "wcn_fu_fcoin_1_aos");
        idle();
        assertEquals(Collections.singletonList("onNativePurchaseError Product does not exist."),
                EngineShadow.received);
    }

    @Test
    public void purchaseUpdatesAreReportedByTheirCode() {
        SDLActivity.startPurchase("42", COINS);
        IAPManager iapManager = activity.mIAPManager;
        // Calls the billing listener directly. An OK result with an empty list is an error, each
        // purchase in an OK list is a success in list order, and any other code is reported with
        // its number and debug message.
        iapManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK, ""), Collections.emptyList());
        iapManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK, ""),
                Arrays.asList(new Purchase("{\"n\":1}", ""), new Purchase("{\"n\":2}", "")));
        iapManager.onPurchasesUpdated(result(3, "unavailable"), null);
        assertEquals(Arrays.asList("onNativePurchaseError Purchase is null.",
                "onNativePurchaseSuccess {\"n\":1}",
                "onNativePurchaseSuccess {\"n\":2}",
                "onNativePurchaseError BillingResult error : responseCode = 3, debugMessage = unavailable"),
                EngineShadow.received);
    }

    @Test
    public void aFailedProductAnswerKeepsTheLoadedProducts() {
        IAPManager iapManager = activity.mIAPManager;
        // A product-details answer with code 6 leaves the details loaded at startup in place.
        iapManager.onProductDetailsResponse(result(6, "error"), Collections.emptyList());
        for (String productId : iapManager.getProductIds()) {
            assertNotNull(productId, iapManager.getProduct(productId));
        }
    }
}
