package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for AdMob's MobileAds (not the real SDK): keeps the app id, and hands out the one
 * RewardedVideoAd of the app, so a run reads and drives the same ad the game uses.
 */
public class MobileAds {
    private static String appId;
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** The app id of the last initialize, or null. */
    public static String getAppId() {
        return appId;
    }
}
