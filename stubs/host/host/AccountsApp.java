/*
 * Stand-in for the now.gg accounts app: it answers the add-account screen
 * (gg.ralvolin.accounts/.AuthenticatorActivity, action IAP_ADD_ACCOUNT) by adding an account of type
 * ralvolin.gg and replying code 0 through the intent's resultReceiver.
 */
package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import static org.robolectric.Shadows.shadowOf;

public class AccountsApp {
    public static final ComponentName SCREEN =
            new ComponentName("gg.ralvolin.accounts", "gg.ralvolin.accounts.AuthenticatorActivity");

    /** The add-account intent that was started last, or null when none was. */
    public static Intent startedScreen(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        boolean ours = intent != null && SCREEN.equals(intent.getComponent())
                && "IAP_ADD_ACCOUNT".equals(intent.getAction());
        return ours ? intent : null;
    }

    /** Answers a started add-account screen as a user who signs in as accountName. */
    public static boolean answer(Application app, String accountName) {
        Intent intent = startedScreen(app);
        if (intent == null) {
            return false;
        }
        AccountManager.get(app).addAccountExplicitly(
                new Account(accountName, NowggAuthenticatorShadow.ACCOUNT_TYPE), null, null);
        Bundle reply = new Bundle();
        reply.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        intent.getParcelableExtra("resultReceiver", ResultReceiver.class).send(0, reply);
        return true;
    }
}
