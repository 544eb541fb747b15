package gg.ralvolin.ads;

/**
 * A callback interface that listens to registered adCallbacks from Rewards Service to indicate the current
 * status of Ad.
 */
public interface RewardedAdStatusListener {
    /**
     * Used when the Ad is shown to the user
     */
    void onAdShownToUser();
    /**
     * Ad failed to load.
     */
    void onAdFailedToLoad(String errorMessage);
    /**
     * The user closed the rewarded ad.
     * @param isRewardEligible true if user is eligible for receiving the reward
     */
    void onAdDismissed(boolean isRewardEligible);
    /**
     * The user watched the ad till its end,hence is eligible for getting reward.
     */
    void onUserEarnedReward();
}
