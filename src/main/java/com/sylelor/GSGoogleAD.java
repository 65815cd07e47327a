/*
 * Wraps an AdMob rewarded video ad. initialize creates the single listener instance, initializes
 * MobileAds, registers the listener and starts the first load. Loading, showing and the loaded
 * check all run on the UI thread. The activity lifecycle must be forwarded through onPause,
 * onResume and onDestroy. Ad events reach the native side through googleADCallback on the GL
 * thread. The reward is recorded in onRewarded and checked when the ad closes, after which another
 * ad is loaded.
 */
package com.sylelor;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class GSGoogleAD implements RewardedVideoAdListener {

    private static GSGoogleAD sharedInstance;

    private static RewardedVideoAd rewardedVideoAd;

    private static String AD_ID = "";
    private static String ADMOB_APP_ID = "";

    /**
     * The native side receives ordinals, so this order is the contract: NONE is 0 and START_AD is
     * 6. Reordering the values changes what native code sees.
     */
    enum GSGoogleADEnum {
        NONE,
        CLOSE,
        CLOSE_AND_GET_AWARD,
        WATCHING_AND_LEAVE_APP,
        FAILED_TO_LOAD,
        IS_LOADED,
        START_AD
    }

    /**
     * Set by onRewarded and read and cleared by onRewardedVideoAdClosed.
     */
    private static String rewardType = "";
    private static int rewardAmount = 0;

    public static void initialize(Context context, String appId, String rewardId) {

        sharedInstance = new GSGoogleAD();

        ADMOB_APP_ID = appId;
        AD_ID = rewardId;

        MobileAds.initialize(context, appId);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(sharedInstance);

        reloadGoogleAD();
    }

    /**
     * Passes the enum ordinal and error code to native code on the GL thread; -1 is passed when
     * there is no error.
     */
    private void callbackToC(final GSGoogleADEnum type, final int errorCode) {

        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                googleADCallback(type.ordinal(), errorCode);
            }
        });
    }

    public static void showGoogleAD() {
        if (rewardedVideoAd != null) {

            GSGameInstance.getSharedInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows only an ad that has loaded; otherwise the call does nothing and no
                    // callback fires.
                    if (rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.show();
                    }
                }
            });
        }
    }

    public static boolean getHaveGoogleAD() {

        if (rewardedVideoAd != null) {
            // The loaded check runs on the UI thread while the caller blocks on get. Called from
            // the UI thread itself, runOnUiThread runs the task at once, so get does not wait. Any
            // exception gives false.
            FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return rewardedVideoAd.isLoaded();
                }
            });

            GSGameInstance.getSharedInstance().getActivity().runOnUiThread(futureTask);
            try {
                Boolean haveAD = futureTask.get();
                return haveAD.booleanValue();
            } catch (Exception e) {

            }
        }


        return false;
    }


    public static void reloadGoogleAD() {
        if (rewardedVideoAd != null) {

            GSGameInstance.getSharedInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the reward unit id stored by initialize.
                    rewardedVideoAd.loadAd(AD_ID, new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * Called when leaving the activity to pause the reward video ad.
     */
    public static void onPause(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(context);
        }
    }

    /**
     * Called when returning to the activity to resume the reward video ad.
     */
    public static void onResume(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(context);
        }
    }

    /**
     * Called before the activity is destroyed to clean up the reward video ad.
     */
    public static void onDestroy(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        }
    }


    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardType = rewardItem.getType();
        rewardAmount = rewardItem.getAmount();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        callbackToC(GSGoogleADEnum.START_AD, -1);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // An award is reported only if a non-empty type and a positive amount were recorded, else a
        // plain close. Both are then cleared for the next ad, and another ad is loaded.
        if (rewardType.length() > 0 && rewardAmount > 0) {
            callbackToC(GSGoogleADEnum.CLOSE_AND_GET_AWARD, -1);
        } else {
            callbackToC(GSGoogleADEnum.CLOSE, -1);
        }

        rewardType = "";
        rewardAmount = 0;

        reloadGoogleAD();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Sent as a notification message rather than through googleADCallback, so the
        // FAILED_TO_LOAD value and the error code are not passed on.
        GSNativeMethod.postNotificationMessage("NotifyGoogleAdRewardedVideoAdFailedToLoad");
    }

    @Override
    public void onRewardedVideoCompleted() {

    }


    /**
     * Declared native, so a loaded native library must provide it before any callback runs.
     */
    private static native void googleADCallback(int callbackType, int errorCode);
}
