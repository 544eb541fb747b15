/*
 * Signs a user in through an account kept by another app's account authenticator, then trades the
 * ID token it returns for a game session token. signIn looks up the first account of the
 * configured type. If one exists, it asks AccountManager for an ID token, and OnTokenAcquired
 * passes that token to verifyToken. If none exists, addNowggAccount opens the other app's
 * authenticator screen with a parcelled resultReceiver, and a result code of 0 there calls signIn
 * again. verifyToken POSTs the token to a backend through Retrofit and hands any returned session
 * token to SDLActivity.onNativeExternalLogin; failures along the way are only logged.
 */
package com.aldenia.flyffuniverse.nowgg.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.Log;

import com.aldenia.flyffuniverse.SDLActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class NowggLogin {

    private static final String TAG = "NowggLogin";
    private final Activity mActivity;
    private final String mClientId;
    /**
     * Intent extra key whose value, when present, replaces the default backend base URL.
     */
    private static final String HOST_URL = "hostUrl";
    private static final String SESSION_TOKEN_BASE_URL = "https://game.example";
    private static final String SESSION_TOKEN_ENDPOINT = "/api/sniegu/nowgg/user/verify-token";
    /**
     * Account type passed to getAccountsByType to find the account to sign in with.
     */
    private static final String ACCOUNT_TYPE = "ralvolin.gg";
    /**
     * Used both as the auth token type requested and as the result bundle key from which the token
     * is read.
     */
    private static final String ID_TOKEN = "id_token";

    public NowggLogin(Activity activity, String clientId) {
        mActivity = activity;

        mClientId = clientId;
    }


    /**
     * Callback for getAuthToken; signIn passes a null handler, so AccountManager delivers it on
     * the main thread.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
            try {
                // getResult throws if the authenticator failed or the request was cancelled; those
                // exceptions are only printed, so the sign-in silently stops.
                Bundle result = accountManagerFuture.getResult();
                // A bundle without KEY_BOOLEAN_RESULT counts as no account found, because the
                // default is false.
                boolean accountFound = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                if (accountFound) {
                    String idToken = result.getString(ID_TOKEN);
                    verifyToken(idToken);
                } else {
                    Log.d(TAG, "run: get token failed " + result);
                }
            } catch (AuthenticatorException | IOException |
                    OperationCanceledException e) {
                e.printStackTrace();
            }

        }
    }

    public void signIn() {
        Account account = getNowggAccount();
        if (account != null) {
            Bundle options = new Bundle();
            // The client id reaches the authenticator only through this options bundle.
            options.putString("client_id", mClientId);
            AccountManager accountManager = AccountManager.get(mActivity.getApplicationContext());
            // Passing the activity lets AccountManager launch any prompt the authenticator needs
            // instead of returning an intent.
            accountManager
                    .getAuthToken(account, ID_TOKEN, options, mActivity,
                            new OnTokenAcquired(), null /* handler */);
        } else {
            // With no account of this type, the user is sent to add one, and resultReceiver
            // retries signIn afterwards.
            addNowggAccount();
        }
    }

    private Account getNowggAccount() {
        AccountManager accountManager = AccountManager.get(mActivity.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);

        // When several accounts match, the first one returned is used.
        if (accounts.length > 0) {
            Log.d(TAG, "getNowggAccount: account found");
            return accounts[0];
        } else {
            return null;
        }
    }

    // Round-trips the receiver through a Parcel to get a plain ResultReceiver for another app
    ResultReceiver parcelResultReceiver(ResultReceiver receiver) {
        // The write is rewound to position 0 so that CREATOR reads back the same bytes, and the
        // parcel is recycled once the copy exists.
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        ResultReceiver receiverCopy = ResultReceiver.CREATOR.createFromParcel(parcel);

        parcel.recycle();
        return receiverCopy;
    }

    /**
     * Bound to a main-looper Handler, so onReceiveResult runs on the main thread. A result code of
     * 0 restarts signIn, which looks up the newly added account; any other code ends the attempt.
     */
    ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            Log.d(TAG, "onReceiveResult() called with: resultCode = [" + resultCode + "], resultData = [" + resultData.toString() + "]");

            if (resultCode == 0) {
                signIn();
            } else {
                Log.d(TAG, "onReceiveResult: sign in failed");
            }
        }
    };

    private void addNowggAccount() {
        try {
            Intent authIntent = new Intent();
            authIntent.setComponent(
                    new ComponentName("gg.ralvolin.accounts", "gg.ralvolin.accounts.AuthenticatorActivity"));
            // The explicit component and this action pick the authenticator's add-account screen.
            // If that app is absent, ActivityNotFoundException is printed and no retry follows.
            authIntent.setAction("IAP_ADD_ACCOUNT");

            authIntent.putExtra("resultReceiver", parcelResultReceiver(resultReceiver));
            authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(authIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void verifyToken(String idToken) {
        // A new client and Retrofit instance is built on every verification.
        // The launch intent may name the backend under HOST_URL.
        String hostUrl = mActivity.getIntent().getStringExtra(HOST_URL);
        Retrofit retrofit = getBackendRetrofit(hostUrl != null ? hostUrl : SESSION_TOKEN_BASE_URL);
        BackendApiCallService backendService = retrofit.create(BackendApiCallService.class);
        TokenVerifyRequest tokenVerifyRequest = new TokenVerifyRequest(idToken);
        Call<TokenVerifyResponse> tokenVerifyResponseCall = backendService.verifyIdToken(tokenVerifyRequest);
        // enqueue sends the request off the calling thread, and Retrofit on Android delivers these
        // callbacks on the main thread.
        tokenVerifyResponseCall.enqueue(new Callback<TokenVerifyResponse>() {
            @Override
            public void onResponse(Call<TokenVerifyResponse> call, Response<TokenVerifyResponse> response) {
                // isSuccessful means a 2xx code; a 2xx reply with an empty body is dropped without
                // logging.
                if (response.isSuccessful()) {
                    TokenVerifyResponse responseBody = response.body();
                    if (responseBody != null) {
                        // Gson leaves sessionToken null if the JSON lacks that field, and the
                        // value is passed on unchecked.
                        SDLActivity.onNativeExternalLogin(responseBody.sessionToken);
                    }
                } else {
                    Log.d(TAG, "onResponse() http code " + response.code());
                }
            }

            @Override
            public void onFailure(Call<TokenVerifyResponse> call, Throwable t) {
                Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
            }
        });
    }

    /**
     * Retrofit uses the first converter that accepts a type, so String bodies go to the scalars
     * converter and the token request and response classes go to Gson.
     */
    public Retrofit getBackendRetrofit(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public interface BackendApiCallService {

        /**
         * The path begins with '/', so Retrofit resolves it against the host root and drops any
         * path in the base URL.
         */
        @POST(SESSION_TOKEN_ENDPOINT)
        Call<TokenVerifyResponse> verifyIdToken(@Body TokenVerifyRequest tokenVerifyRequest);
    }

    /**
     * Gson serializes this as a JSON object with a single idToken field.
     */
    public class TokenVerifyRequest {
        String idToken;

        public TokenVerifyRequest(String idToken) {
            this.idToken = idToken;
        }
    }

    public class TokenVerifyResponse {
        String sessionToken;
    }
}
