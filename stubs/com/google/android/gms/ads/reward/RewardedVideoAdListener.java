package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google ads SDK's rewarded video listener, which is not served here.
 */
public interface RewardedVideoAdListener {
    /**
     * Declares only two of the SDK listener's callbacks.
     */
    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdClosed();
}
