package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google ads SDK's reward of a video, which is not served here.
 */
public interface RewardItem {
}
