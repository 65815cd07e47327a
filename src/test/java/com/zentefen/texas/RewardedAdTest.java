/*
 * Tests GSGoogleAD's rewarded video flow against the MobileAds classes, reading the native
 * callbacks from NativeGame's recorded calls. setReward on the shared ad instance fixes the reward
 * that the next show grants, so it is set before the game starts and loads the ad.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.sylelor.GSGoogleAD;
import com.sylelor.android.richtexaspoker.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import nativegame.NativeGame;

import org.junit.Test;

public class RewardedAdTest extends GameTestBase {

	/**
	 * Keeps only the googleADCallback calls, in the order they were made.
	 */
	private static List<String> adCallbacks() {
		return NativeGame.calls().stream().filter(c -> c.startsWith("googleADCallback")).collect(Collectors.toList());
	}

	@Test
	public void showRewardsOnCloseAndReloads() {
		MobileAds.getRewardedVideoAdInstance(null).setReward("coins", 1);
		startGame();
		assertEquals(game.getString(R.string.admob_app_id), MobileAds.getAppId());
		assertEquals(game.getString(R.string.admob_reward_unit_id), MobileAds.getRewardedVideoAdInstance(game).getAdUnitId());
		assertTrue(GSGoogleAD.getHaveGoogleAD());

		GSGoogleAD.showGoogleAD();
		idle();
		// A rewarded show gives callback 6 and then 2, and getHaveGoogleAD is true again
		// afterwards.
		assertEquals(Arrays.asList("googleADCallback(6, -1)", "googleADCallback(2, -1)"), adCallbacks());
		assertTrue(GSGoogleAD.getHaveGoogleAD());

		NativeGame.clear();
		// Initializing with an empty unit id makes the load fail, after which showing makes no
		// callback.
		GSGoogleAD.initialize(game, "app", "");
		idle();
		assertEquals("[NotifyGoogleAdRewardedVideoAdFailedToLoad]", NativeGame.events().toString());
		assertFalse(GSGoogleAD.getHaveGoogleAD());
		GSGoogleAD.showGoogleAD();
		idle();
		assertTrue(adCallbacks().isEmpty());
	}

	@Test
	public void closeWithoutRewardIsReportedAsClose() {
		startGame();
		RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(game);
		ad.setReward("coins", 0);
		GSGoogleAD.showGoogleAD();
		idle();
		ad.setReward("coins", 1);
		// With a reward amount of 0, the second callback is 1 instead of 2.
		assertEquals(Arrays.asList("googleADCallback(6, -1)", "googleADCallback(1, -1)"), adCallbacks());
		assertTrue(ad.isLoaded());
	}
}
