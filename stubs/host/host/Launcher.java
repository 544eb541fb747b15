/*
 * Starts the app under Robolectric as Android would, prints its log, and plays the engine's calls
 * given in the system property "calls": "login" (now.gg sign-in against the loopback backend
 * stand-in) and "buy <userId> <productId>". What reaches the engine is printed at the end.
 *   mvn -B -q test -Dtest=Launcher -Dcalls="login buy 42 wcn_fu_fcoin_500_aos"
 */
package host;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aldenia.flyffuniverse.SDLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Deque<String> calls = new ArrayDeque<>(Arrays.asList(System.getProperty("calls", "").trim().split("\\s+")));
        try (GameBackend backend = new GameBackend()) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launch.putExtra("hostUrl", backend.url());
            System.out.println("launching " + launch.getComponent().flattenToShortString());
            Robolectric.buildActivity(SDLActivity.class, launch).setup();
            shadowOf(Looper.getMainLooper()).idle();
            while (!calls.isEmpty()) {
                String call = calls.poll();
                int before = EngineShadow.received.size();
                if (call.equals("login")) {
                    System.out.println("engine -> externalLogin()");
                    SDLActivity.externalLogin();
                    shadowOf(Looper.getMainLooper()).idle();
                    if (AccountsApp.answer(app, "player")) {
                        System.out.println("accounts app: account 'player' added");
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                } else if (call.equals("buy")) {
                    String userId = calls.poll();
                    String productId = calls.poll();
                    System.out.println("engine -> startPurchase(" + userId + ", " + productId + ")");
                    SDLActivity.startPurchase(userId, productId);
                    shadowOf(Looper.getMainLooper()).idle();
                } else {
                    if (!call.isEmpty()) {
                        System.out.println("unknown engine call: " + call);
                    }
                    continue;
                }
                for (String received : EngineShadow.awaitReceived(before + 1).subList(before, EngineShadow.received.size())) {
                    System.out.println("engine <- " + received);
                }
            }
        }
    }
}
