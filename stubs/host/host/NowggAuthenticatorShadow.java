/*
 * Stand-in for the now.gg authenticator behind AccountManager: for an account of type ralvolin.gg
 * that the account manager holds when the answer is read, getAuthToken answers KEY_BOOLEAN_RESULT
 * true and an id_token computed from the account name and the client_id option; otherwise false.
 */
package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@Implements(AccountManager.class)
public class NowggAuthenticatorShadow extends ShadowAccountManager {
    public static final String ACCOUNT_TYPE = "ralvolin.gg";

    public static String idTokenFor(String accountName, String clientId) {
        return "id." + accountName + "." + clientId;
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        // Already done and never cancellable, and getResult works on any thread, where the
        // platform's future blocks until the authenticator answers and throws if read on the main
        // thread.
        AccountManagerFuture<Bundle> answer = new AccountManagerFuture<Bundle>() {
            @Override
            public Bundle getResult() {
                Bundle result = new Bundle();
                boolean held = ACCOUNT_TYPE.equals(account.type)
                        && Arrays.asList(getAccountsByType(ACCOUNT_TYPE)).contains(account);
                result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, held);
                if (held) {
                    result.putString(authTokenType, idTokenFor(account.name, options.getString("client_id")));
                }
                return result;
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit) {
                return getResult();
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }
        };
        if (callback != null) {
            new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper())
                    .post(() -> callback.run(answer));
        }
        return answer;
    }
}
