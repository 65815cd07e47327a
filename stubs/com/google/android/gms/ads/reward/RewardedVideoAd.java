package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for AdMob's RewardedVideoAd (not the real SDK): a plain ad with no ad server. A load
 * with a non-empty ad unit id loads; an empty one fails with AdRequest.ERROR_CODE_INVALID_REQUEST.
 * show, when loaded, leaves the ad not loaded and then tells the listener: opened, started,
 * completed, rewarded (with the reward set by setReward, "coins" x 1 until then) and closed.
 * Everything runs at once, on the calling thread.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;
    private boolean paused;
    private boolean destroyed;
    private String rewardType = "coins";
    private int rewardAmount = 1;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        if (adUnitId == null || adUnitId.isEmpty()) {
            loaded = false;
            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        } else {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem(rewardType, rewardAmount));
        listener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
    }

    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
    }

    /** The reward the next shown ad gives. */
    public void setReward(String type, int amount) {
        rewardType = type;
        rewardAmount = amount;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    /** The ad unit id of the last load, or null. */
    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
