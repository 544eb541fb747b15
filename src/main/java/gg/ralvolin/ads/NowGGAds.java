package gg.ralvolin.ads;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * The main class used to initialize the Now.gg ads SDK and show ads.
 */
public class NowGGAds {

    private static final String TAG = "NowGGAds";
    /**
     * Volatile so a thread skipping the synchronized block in getInstance sees a fully built
     * instance, never a half-constructed one.
     */
    private static volatile NowGGAds mNowGGAds;
    private static boolean debugMode = false;
    private final Context mContext;
    private int mClientState = ClientState.DISCONNECTED;
    private IAdsInterface mService;
    private ServiceConnection mServiceConnection;
    private boolean mRewardEarned = false;
    private  RewardedAdStatusListener mRewardedAdStatusListener;
    private  InterstitialAdStatusListener mInterstitialAdStatusListener;
    private final RewardedAdCallBackImpl mCallbackImplRewardedAd
            = new RewardedAdCallBackImpl();
    private final InterstitialAdCallBackImpl mCallbackImplInterstitialAd
            = new InterstitialAdCallBackImpl();

    /**
     * Client state flags to indicate the client connection state.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientState {
        /**
         * The client is not connected to Rewards client.
         */
        int DISCONNECTED = 0;

        /**
         * The client is currently in the process of connecting to Rewards client.
         */
        int CONNECTING = 1;

        /**
         * The client is fully initialized and connected to Rewards client.
         */
        int CONNECTED = 2;

        /**
         * The client has been closed. A closed client can no longer be used.
         */
        int CLOSED = 3;
    }

    private NowGGAds(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept for the life of the process. Later calls get the same
     * instance and their context is ignored. The version line is logged on every call, not just
     * the first.
     */
    private static NowGGAds getInstance(Context context) {
        Log.i(TAG, "NowGGAds version : 4.3.0");
        if (mNowGGAds == null) {
            synchronized (NowGGAds.class) {
                if (mNowGGAds == null) {
                    mNowGGAds = new NowGGAds(context);
                }
            }
        }
        return mNowGGAds;
    }

    /**
     * To be used in debugging mode for testing and development.
     * It shows a test ad, which only remains for 10 seconds.
     */
    public static void enableDebugMode() {
        debugMode = true;
    }

    /**
     * Initializes the Rewards Ads SDK
     *
     * @param context  The Context
     * @param listener The Initialization Complete Listener.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        getInstance(context).startConnection(listener);
    }

    /**
     * Whether the client is ready to show Ads.
     *
     * @return True if ready, false otherwise.
     */
    private boolean isReady() {
        return (mClientState == ClientState.CONNECTED && mServiceConnection != null
                && mService != null);
    }

    /**
     * Start Rewards Service connection in background. Must be called before
     * {@link #showRewardedAd} or {@link #showInterstitialAd}
     *
     * @param listener Interface definition for a callback to be invoked once the service
     *                 connection
     *                 has been established.
     */
    private void startConnection(OnInitializationCompleteListener listener) {
        // In debug mode no binding is attempted and the listener hears READY at once. isReady()
        // stays false, so the show methods fall through to the test dialog.
        if (debugMode) {
            listener.onInitializationComplete(
                    new InitializationStatus(State.READY, "CONNECTED"));
            return;
        }
        // Only DISCONNECTED falls through to binding. READY, CONNECTING and CLOSED each answer the
        // listener and return, so a repeated initialize never binds twice.
        if (isReady()) {
            listener.onInitializationComplete(
                    new InitializationStatus(State.READY, "CONNECTED"));
            return;
        } else if (mClientState == ClientState.CONNECTING) {
            Log.e(TAG, "Client is already in the process of connecting to billing service.");
            listener.onInitializationComplete(
                    new InitializationStatus(State.NOT_READY, "CONNECTING"));
            return;
        } else if (mClientState == ClientState.CLOSED) {
            Log.e(TAG, "Client was already closed and can't be reused. Please create another"
                    + " instance.");
            listener.onInitializationComplete(
                    new InitializationStatus(State.NOT_READY, "CLOSED"));
            return;
        }
        // Marked CONNECTING before bindService, so an initialize arriving while the bind is
        // pending gets the CONNECTING answer. Once the bind is accepted, this listener is not
        // called until onServiceConnected.
        mClientState = ClientState.CONNECTING;
        // A null listener throws RuntimeException here. The earlier branches call it directly.
        mServiceConnection = new RewardsServiceConnection(listener);

        // Intent for the ads service
        Intent serviceIntent =
                new Intent("gg.ralvolin.ads.service.AdsService.BIND");
        // Restricts resolution to the one service package named here.
        serviceIntent.setPackage("gg.ralvolin.ads.service");

        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> servicesList = pm.queryIntentServices(serviceIntent, 0);
        // When nothing resolves or the bind is refused, the state returns to DISCONNECTED and the
        // listener hears NOT_READY, so a later initialize can try again.
        if (servicesList != null && !servicesList.isEmpty()) {
            ResolveInfo resolveInfo = servicesList.get(0);
            if (resolveInfo.serviceInfo != null) {
                String packageName = resolveInfo.serviceInfo.packageName;
                String className = resolveInfo.serviceInfo.name;
                Log.i(TAG, "packageName : " + packageName + " className: " + className);
                ComponentName component = new ComponentName(packageName, className);

                // Newer Android versions refuse implicit service intents in bindService, so the
                // resolved component is set on a copy of the intent.
                Intent explicitServiceIntent = new Intent(serviceIntent);
                explicitServiceIntent.setComponent(component);

                // BIND_AUTO_CREATE starts the service if it is not running. True only means the
                // bind was accepted; the binder arrives later in onServiceConnected.
                boolean hasService =
                        mContext.bindService(explicitServiceIntent,
                                mServiceConnection,
                                Context.BIND_AUTO_CREATE);
                if (hasService) {
                    Log.i(TAG, "Service was bonded successfully.");
                    return;
                } else {
                    // If hasService is false
                    // Don't bothering retrying to bind.
                    Log.e(TAG, "Connection to Rewards service is blocked.");
                }
            } else {
                Log.e(TAG, "gg.ralvolin.player not found ");
            }
        }
        mClientState = ClientState.DISCONNECTED;
        listener.onInitializationComplete(
                new InitializationStatus(State.NOT_READY, "DISCONNECTED"));
    }

    
    private void showRewardedAdInternal(final RewardedAdStatusListener listener) {
        Log.i(TAG, "showAdInternal() called with: listener = [" + listener + "]");
        if (listener == null) {
            Log.e(TAG, "showRewardedAd request failed: " +
                    "Must pass a valid listener");
            return;
        }
        // Stored before the readiness check, so service callbacks and the test dialog reach this
        // listener. It replaces any earlier one.
        mRewardedAdStatusListener = listener;
        if (isReady()) {
            Log.i(TAG, "Sending showAd request... ");
            try {
                // An empty package name is sent as the literal string "null".
                String packageName = mContext.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    mService.showRewardedAd(packageName);
                } else {
                    //here means package name couldn't be retrieved.
                    mService.showRewardedAd("null");
                }
            } catch (Exception e) {
                // Any failure of the remote call, RemoteException included, is reported to the
                // listener on the calling thread.
                listener.onAdFailedToLoad("Internal Error");
                e.printStackTrace();
            }
        } else if (debugMode) {
            // The test ad is used only when the service is not connected.
            Log.i(TAG, "Showing Test ad");
            showTestAd("Showing Rewarded Ad", false);
        } else {
            Log.e(TAG, "RewardsService may not be connected.. "
                    + "please try to connect again");
            listener.onAdFailedToLoad("Service not connected");
        }
    }

    
    private void showInterstitialAdInternal(final InterstitialAdStatusListener listener) {
        Log.i(TAG, "showAdInternal() called with: listener = [" + listener + "]");
        if (listener == null) {
            Log.e(TAG, "showRewardedAd request failed: " +
                    "Must pass a valid listener");
            return;
        }
        // Interstitial callbacks read this field at delivery time, so the latest listener passed
        // receives them.
        mInterstitialAdStatusListener = listener;
        if (isReady()) {
            Log.i(TAG, "Sending showAd request... ");
            try {
                String packageName = mContext.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    mService.showInterstitialAd(packageName);
                } else {
                    //here means package name couldn't be retrieved.
                    mService.showInterstitialAd("null");
                }
            } catch (Exception e) {
                listener.onAdFailedToLoad("Internal Error");
                e.printStackTrace();
            }
        } else if (debugMode) {
            Log.i(TAG, "Showing Test ad");
            showTestAd("Showing Interstitial Ad", true);
        } else {
            Log.e(TAG, "RewardsService may not be connected.. "
                    + "please try to connect again");
            listener.onAdFailedToLoad("Service not connected");
        }
    }

    /**
     * This method is used for testing Ad functions in debugMode which shows a dummy Ad
     */
    private void showTestAd(String message, boolean interstitial) {
        // The dialog covers 90% of each screen dimension, truncated to int. For example, 1080x1920
        // gives 972x1728.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.90);
        // AlertDialog needs a window token, so this only works when the stored context is an
        // Activity.
        AlertDialog adDialog = new AlertDialog.Builder(mContext)
                .setTitle(message)
                .setMessage("This ad will self close in 30 seconds")
                .setNeutralButton("Skip Ad", (dialog, which) -> {
                })
                .show();
        // getWindow() is read after show(), so the layout applies to the created window.
        adDialog.getWindow().setLayout(width, height);
        // Fires for the skip button and for the timer's dismiss alike, so the dismissed callback
        // runs once per dialog. An interstitial test ad reports to the interstitial listener.
        adDialog.setOnDismissListener(dialog -> {
            if (interstitial) {
                mInterstitialAdStatusListener.onAdDismissed();
            } else {
                TestOnAdDismissedCallback();
            }
        });
        if (interstitial) {
            mInterstitialAdStatusListener.onAdShownToUser();
        } else {
            TestOnAdShownCallback();
        }
        // 10 s total with 1 s ticks. The first tick shows about 9 seconds left.
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                adDialog.setMessage("This ad will self close in " + millisUntilFinished / 1000
                        + " seconds");
                // A rewarded ad's reward fires on the tick at about 5000 ms left, i.e. after
                // about 5 s of viewing, and only while the dialog is showing. mRewardEarned blocks
                // repeats on later ticks.
                if (!interstitial && !mRewardEarned && millisUntilFinished <= 5000
                        && adDialog.isShowing()) {
                    TestOnRewardEarnedCallback();
                }
            }

            @Override
            public void onFinish() {
                // Skipped if the user already closed the dialog, so onDismiss is not triggered
                // twice.
                if (adDialog.isShowing()) {
                    adDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Shows a Rewarded Ad to the user.
     *
     * @param context  The Context
     * @param listener to be invoked when there is a callback from ads service.
     */
    public static void showRewardedAd(Context context,
                                      RewardedAdStatusListener listener) {
        getInstance(context).showRewardedAdInternal(listener);
    }

    /**
     * Shows an Inter-stitial Ad to the user.
     *
     * @param context  The Context
     * @param listener to be invoked when there is a callback from ads service.
     */
    public static void showInterstitialAd(Context context,
                                      InterstitialAdStatusListener listener) {
        getInstance(context).showInterstitialAdInternal(listener);
    }


    /**
     * Implementation of {@link ServiceConnection} to handle callbacks when the service
     * connection changes.
     */
    private final class RewardsServiceConnection implements ServiceConnection {
        private final OnInitializationCompleteListener mListener;

        /**
         * Constructs a new {@link RewardsServiceConnection}.
         *
         * @param listener The initialization listener for this service connection. Must not be
         *                 {@code null}.
         */
        private RewardsServiceConnection(OnInitializationCompleteListener listener) {
            // prevent developer to create a connection without a listener.
            if (listener == null) {
                throw new RuntimeException("Please specify a listener");
            }
            mListener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                Log.i(TAG, "Billing service connected. ");
                // The callbacks are registered before the state becomes CONNECTED. If either
                // registration throws, the exception is swallowed, the state stays CONNECTING and
                // the listener is not called.
                mService = IAdsInterface.Stub.asInterface(service);
                mService.registerRewardedAdCallbacks(mCallbackImplRewardedAd);
                mService.registerInterstitialAdCallbacks(mCallbackImplInterstitialAd);
                mClientState = ClientState.CONNECTED;
                mListener.onInitializationComplete(
                        new InitializationStatus(State.READY, "CONNECTED"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                Log.w(TAG, "Billing service disconnected.");
                // Clearing mService and returning to DISCONNECTED makes isReady() false, and the
                // unbind lets a later initialize bind again without a second binding. The
                // listener is told "CLOSED" although the state is DISCONNECTED.
                mService = null;
                mClientState = ClientState.DISCONNECTED;
                mContext.unbindService(this);
                mListener.onInitializationComplete(
                        new InitializationStatus(State.NOT_READY, "CLOSED"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A callback interface that listens to registered adCallbacks from Rewards Service to
     * indicate the current
     * status of Ad.
     */
    class RewardedAdCallBackImpl extends RewardedAdCallbackListener.Stub {

        RewardedAdCallBackImpl() {
            super();
        }

        /**
         * These methods run on a binder thread. Each one posts to the main looper so listener
         * methods run on the UI thread.
         */
        @Override
        public void onAdShownCallback() throws RemoteException {
            if (mRewardedAdStatusListener != null) {
                try {
                    Log.i(TAG, "Received onAdShownCallback:");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // The lambda reads the field when it runs, so a listener replaced in between
                    // receives the event.
                    mainHandler.post(() -> mRewardedAdStatusListener.onAdShownToUser());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else Log.i(TAG, "onAdShownCallback() called mAdStatusListener null ");
        }

        @Override
        public void adFailedCallback(String message) throws RemoteException {
            if (mRewardedAdStatusListener != null) {
                try {
                    Log.i(TAG, "Received adFailedCallback:");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> mRewardedAdStatusListener.onAdFailedToLoad(message));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else Log.i(TAG, "adFailedCallback: mAdStatusListener null");
        }

        @Override
        public void adDismissedCallback() throws RemoteException {
            if (mRewardedAdStatusListener != null) {
                try {
                    Log.i(TAG, "Received adDismissedCallback: mRewardEarned: " + mRewardEarned);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // The flag is read and then reset on the main thread, so the next ad starts
                    // without a reward.
                    mainHandler.post(() -> {
                        mRewardedAdStatusListener.onAdDismissed(mRewardEarned);
                        mRewardEarned = false;
                    });
                }
                catch (Exception e) {
                e.printStackTrace();
                }
            } else Log.i(TAG, "adDismissedCallback: mAdStatusListener null");

        }

        /**
         * With no listener set, the reward flag is left unchanged and nothing is logged.
         */
        @Override
        public void rewardEarnedCallback() throws RemoteException {
            if (mRewardedAdStatusListener != null) {
                try {
                    Log.i(TAG, "Received rewardEarnedCallback:");
                    // Set on the binder thread before posting, so a later dismiss already sees
                    // true.
                    mRewardEarned = true;
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> mRewardedAdStatusListener.onUserEarnedReward());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A callback interface that listens to registered adCallbacks from Rewards Service to
     * indicate the current
     * status of Ad.
     */
    class InterstitialAdCallBackImpl extends InterstitialAdCallbackListener.Stub {

        InterstitialAdCallBackImpl() {
            super();
        }

        @Override
        public void onAdShownCallback() throws RemoteException {
            if (mInterstitialAdStatusListener != null) {
                try {
                    Log.i(TAG, "Received onAdShownCallback:");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> mInterstitialAdStatusListener.onAdShownToUser());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else Log.i(TAG, "onAdShownCallback() called mInterstitialAdStatusListener null ");
        }

        @Override
        public void onAdFailedCallback(String message) throws RemoteException {
            if (mInterstitialAdStatusListener != null) {
                try {
                    Log.i(TAG, "Received adFailedCallback:");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> mInterstitialAdStatusListener.onAdFailedToLoad(message));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else Log.i(TAG, "adFailedCallback: mAdStatusListener null");
        }

        @Override
        public void onAdDismissedCallback() throws RemoteException {
            if (mInterstitialAdStatusListener != null) {
                try {
                    Log.i(TAG, "Received adDismissedCallback");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> mInterstitialAdStatusListener.onAdDismissed());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else Log.i(TAG, "adDismissedCallback: mAdStatusListener null");
        }
    }

    //Test callbacks.
    //will be called if app is in debug mode.

    public void TestOnAdShownCallback() {
        // Calls the stub in-process, not over binder. The events still reach the listener through
        // the main-looper posts.
        try {
            mCallbackImplRewardedAd.onAdShownCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void TestOnAdDismissedCallback() {
        try {
            mCallbackImplRewardedAd.adDismissedCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void TestOnRewardEarnedCallback() {
        try {
            mCallbackImplRewardedAd.rewardEarnedCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
