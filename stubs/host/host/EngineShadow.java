/*
 * Stand-in for the game engine's native side: SDLActivity's native methods land here and are
 * recorded, in order, as "name argument".
 */
package host;

import com.aldenia.flyffuniverse.SDLActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(SDLActivity.class)
public class EngineShadow extends ShadowActivity {
    /** What reached the engine; the sign-in answer arrives on an HTTP thread. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void onNativeExternalLogin(String sessionToken) {
        received.add("onNativeExternalLogin " + sessionToken);
    }

    @Implementation
    protected static void onNativePurchaseSuccess(String purchaseJson) {
        received.add("onNativePurchaseSuccess " + purchaseJson);
    }

    @Implementation
    protected static void onNativePurchaseCanceled() {
        received.add("onNativePurchaseCanceled");
    }

    @Implementation
    protected static void onNativePurchaseError(String error) {
        received.add("onNativePurchaseError " + error);
    }

    /** Waits up to five seconds for the engine to have received at least count calls. */
    public static List<String> awaitReceived(int count) throws InterruptedException {
        for (int i = 0; i < 100 && received.size() < count; i++) {
            Thread.sleep(50);
        }
        return received;
    }
}
