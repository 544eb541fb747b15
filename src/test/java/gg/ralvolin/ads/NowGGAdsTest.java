/*
 * Robolectric tests of NowGGAds initialization and ad display, plus a check that the two callback
 * binders decode calls correctly through a Proxy. Every callback is recorded as text in heard, so
 * each test asserts the exact order of events. AdsService.install provides the service that
 * initialize binds to. Without it, initialization and the show calls answer with failures. In
 * debug mode a local test dialog, timed on the main looper, takes the service's place.
 */
package gg.ralvolin.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AdsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowGGAdsTest {
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    private final OnInitializationCompleteListener initListener =
            status -> heard.add(status.getState() + " " + status.getDescription());

    /** Hears both kinds of ad, which share their shown and failed callbacks. */
    private class AdListener implements RewardedAdStatusListener, InterstitialAdStatusListener {
        @Override
        public void onAdShownToUser() {
            heard.add("shown");
        }

        @Override
        public void onAdFailedToLoad(String errorMessage) {
            heard.add("failed " + errorMessage);
        }

        @Override
        public void onAdDismissed(boolean isRewardEligible) {
            heard.add("dismissed " + isRewardEligible);
        }

        @Override
        public void onAdDismissed() {
            heard.add("dismissed");
        }

        @Override
        public void onUserEarnedReward() {
            heard.add("reward");
        }
    }

    private final AdListener adListener = new AdListener();

    @Before
    public void setUp() {
        // NowGGAds keeps its instance and debug flag for the process: start each test afresh.
        ReflectionHelpers.setStaticField(NowGGAds.class, "mNowGGAds", null);
        ReflectionHelpers.setStaticField(NowGGAds.class, "debugMode", false);
        // A plain Activity serves as the context NowGGAds binds from and shows dialogs on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs the delayed tasks that fall due, which is how
        // the debug ad's timers are stepped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void connect() throws Exception {
        // Installs the service, initializes, lets the bind finish, then clears heard so each test
        // sees only its own events.
        AdsService.install(activity.getApplication());
        NowGGAds.initialize(activity, initListener);
        idle();
        heard.clear();
    }

    @Test
    public void initializeBindsTheServiceAndAnswersByState() throws Exception {
        AdsService.install(activity.getApplication());
        NowGGAds.initialize(activity, initListener);
        // The expected list means the two calls made before the bind finishes produce only one
        // NOT_READY CONNECTING, and READY CONNECTED is heard after the bind and again for the late
        // call.
        NowGGAds.initialize(activity, initListener);
        idle();
        NowGGAds.initialize(activity, initListener);
        assertEquals(Arrays.asList("NOT_READY CONNECTING", "READY CONNECTED", "READY CONNECTED"), heard);
    }

    @Test
    public void withoutTheServiceInitializeAnswersAndCanBeRetried() throws Exception {
        // Without the service, the first call answers DISCONNECTED before any idle. Installing the
        // service and calling again then connects, so a failed start can be retried.
        NowGGAds.initialize(activity, initListener);
        AdsService.install(activity.getApplication());
        NowGGAds.initialize(activity, initListener);
        idle();
        assertEquals(Arrays.asList("NOT_READY DISCONNECTED", "READY CONNECTED"), heard);
    }

    @Test
    public void aRewardedAdIsShownRewardedAndDismissed() throws Exception {
        connect();
        // A connected rewarded ad reports shown, then reward, then a dismissal with the reward
        // earned.
        NowGGAds.showRewardedAd(activity, adListener);
        idle();
        assertEquals(Arrays.asList("shown", "reward", "dismissed true"), heard);
    }

    @Test
    public void anInterstitialAdIsShownAndDismissed() throws Exception {
        connect();
        NowGGAds.showInterstitialAd(activity, adListener);
        idle();
        assertEquals(Arrays.asList("shown", "dismissed"), heard);
    }

    @Test
    public void withoutTheServiceNoAdLoads() {
        // Without initialize, both show calls fail synchronously with the same message, with no
        // idle needed.
        NowGGAds.showRewardedAd(activity, adListener);
        NowGGAds.showInterstitialAd(activity, adListener);
        assertEquals(Arrays.asList("failed Service not connected", "failed Service not connected"), heard);
    }

    @Test
    public void inDebugModeTheTestAdRewardsAfterFiveSeconds() {
        NowGGAds.enableDebugMode();
        // Debug mode answers READY CONNECTED at once, with no service installed.
        NowGGAds.initialize(activity, initListener);
        assertEquals(Collections.singletonList("READY CONNECTED"), heard);
        heard.clear();

        NowGGAds.showRewardedAd(activity, adListener);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Collections.singletonList("shown"), heard);
        // Timeline: nothing happens at 4 s, the reward fires at 5 s, and at 10 s the dismissal
        // arrives and the dialog closes.
        idleFor(4);
        assertEquals(Collections.singletonList("shown"), heard);
        idleFor(1);
        assertEquals(Arrays.asList("shown", "reward"), heard);
        idleFor(5);
        assertEquals(Arrays.asList("shown", "reward", "dismissed true"), heard);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void skippingTheTestAdBeforeTheRewardDismissesWithoutIt() {
        NowGGAds.enableDebugMode();
        NowGGAds.showRewardedAd(activity, adListener);
        idleFor(2);
        // Pressing the neutral button at 2 s, before the 5 s reward, dismisses with false, and no
        // reward follows even after 10 more seconds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleFor(10);
        assertEquals(Arrays.asList("shown", "dismissed false"), heard);
    }

    /** A binder in another process: queryLocalInterface answers null, so asInterface makes a Proxy. */
    private static IBinder remote(Binder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards the raw code and parcels to the real stub, so the stub's onTransact
                // decodes exactly what the Proxy encoded.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void callbacksThroughAProxyReachTheRightMethods() throws Exception {
        RewardedAdCallbackListener.Stub rewardedStub = new RewardedAdCallbackListener.Stub() {
            @Override
            public void onAdShownCallback() {
                heard.add("shown");
            }

            @Override
            public void adFailedCallback(String message) {
                heard.add("failed " + message);
            }

            @Override
            public void adDismissedCallback() {
                heard.add("dismissed");
            }

            @Override
            public void rewardEarnedCallback() {
                heard.add("reward");
            }
        };
        InterstitialAdCallbackListener.Stub interstitialStub = new InterstitialAdCallbackListener.Stub() {
            @Override
            public void onAdShownCallback() {
                heard.add("interstitial shown");
            }

            @Override
            public void onAdFailedCallback(String message) {
                heard.add("interstitial failed " + message);
            }

            @Override
            public void onAdDismissedCallback() {
                heard.add("interstitial dismissed");
            }
        };
        RewardedAdCallbackListener rewarded = RewardedAdCallbackListener.Stub.asInterface(remote(rewardedStub));
        InterstitialAdCallbackListener interstitial =
                InterstitialAdCallbackListener.Stub.asInterface(remote(interstitialStub));
        // Checks that asInterface returned a Proxy rather than the stub itself, so the calls below
        // really go through parcels.
        assertNotSame(rewardedStub, rewarded);
        assertNotSame(interstitialStub, interstitial);

        // Each call crosses from the Proxy to onTransact, so a mismatched transaction code or
        // argument order would land on the wrong method and change the expected sequence.
        rewarded.onAdShownCallback();
        rewarded.adFailedCallback("no fill");
        rewarded.adDismissedCallback();
        rewarded.rewardEarnedCallback();
        interstitial.onAdShownCallback();
        interstitial.onAdFailedCallback("no fill");
        interstitial.onAdDismissedCallback();
        assertEquals(Arrays.asList("shown", "failed no fill", "dismissed", "reward",
                "interstitial shown", "interstitial failed no fill", "interstitial dismissed"), heard);
    }
}
