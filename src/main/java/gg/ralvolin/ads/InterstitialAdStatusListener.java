package gg.ralvolin.ads;

/**
 * A callback interface that listens to registered adCallbacks from Rewards Service to indicate the current
 * status of an interstitial Ad.
 */
public interface InterstitialAdStatusListener {
    /**
     * Used when the Ad is shown to the user
     */
    void onAdShownToUser();
    /**
     * Ad failed to load.
     */
    void onAdFailedToLoad(String errorMessage);
    /**
     * The user closed the interstitial ad.
     */
    void onAdDismissed();
}
