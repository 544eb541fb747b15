/*
 * Stand-in for the now.gg ads service (gg.ralvolin.ads.service): it keeps the callbacks registered
 * with it and plays each ad through them at once. install() makes the package manager resolve its
 * BIND action and bindService hand out this binder.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.RemoteException;

import gg.ralvolin.ads.IAdsInterface;
import gg.ralvolin.ads.InterstitialAdCallbackListener;
import gg.ralvolin.ads.RewardedAdCallbackListener;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class AdsService extends IAdsInterface.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("gg.ralvolin.ads.service", "gg.ralvolin.ads.service.AdsService");

    private RewardedAdCallbackListener mRewardedCallbacks;
    private InterstitialAdCallbackListener mInterstitialCallbacks;

    public static AdsService install(Application app) throws Exception {
        AdsService service = new AdsService();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(COMPONENT);
        pm.addIntentFilterForService(COMPONENT, new IntentFilter("gg.ralvolin.ads.service.AdsService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, service);
        // As on a device, unbindService does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    @Override
    public void registerRewardedAdCallbacks(RewardedAdCallbackListener listener) {
        mRewardedCallbacks = listener;
    }

    @Override
    public void registerInterstitialAdCallbacks(InterstitialAdCallbackListener listener) {
        mInterstitialCallbacks = listener;
    }

    @Override
    public void showRewardedAd(String packageName) throws RemoteException {
        mRewardedCallbacks.onAdShownCallback();
        mRewardedCallbacks.rewardEarnedCallback();
        mRewardedCallbacks.adDismissedCallback();
    }

    @Override
    public void showInterstitialAd(String packageName) throws RemoteException {
        mInterstitialCallbacks.onAdShownCallback();
        mInterstitialCallbacks.onAdDismissedCallback();
    }
}
