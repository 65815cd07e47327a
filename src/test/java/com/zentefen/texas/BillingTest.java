/*
 * Runs the Google Play billing flow from the game's JNI calls against a fake Play billing service.
 * It covers buying, refusing a second buy while one is unconsumed, consuming, reporting a
 * cancelled buy to a fail URL, and reporting purchases left on Play at setup and on resume. It
 * also checks the order of sku details. game() makes the JNI call and then idles, so the posted
 * messages have been handled before any assert.
 */
package com.zentefen.texas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.PlayBillingService;
import com.sun.net.httpserver.HttpServer;
import com.sylelor.GSPurchaseNative;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nativegame.NativeGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends GameTestBase {

	/**
	 * The stored data of the unconsumed purchase: it starts with "signedData=" while one is
	 * pending and is null once it is consumed.
	 */
	private static String pending() {
		return GameInstance.getSharedInstance().loadPurchaseData();
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The game asks through GSPurchaseNative's JNI entry points. */
	private static void game(String entry, Object arg) throws Exception {
		jni(GSPurchaseNative.class, entry, arg);
		idle();
	}

	private long count(String event) {
		// Counts how many times the game was told the event.
		return NativeGame.events().stream().filter(event::equals).count();
	}

	/** The purchase JSONs of the last "iapp_bill_consume [[json...], [signature...]]" the game was told. */
	private static JSONArray purchases(String event) throws Exception {
		// Drops the "iapp_bill_consume " prefix and takes the first inner array, the purchase JSON
		// strings.
		return new JSONArray(NativeGame.lastValue(event).substring("iapp_bill_consume ".length())).getJSONArray(0);
	}

	@Test
	public void gameBuysAndConsumesChips() throws Exception {
		startGame();
		// Waits for billing setup to set the payment bit to 1. The JNI getter must then report the
		// same value.
		assertTrue(await(() -> GameInstance.getSharedInstance().getPaymentBit() == 1));
		assertEquals(1, jni(GameInstance.class, "getPaymentBit_"));

		// Makes the fake service complete buys as paid.
		PlayBillingService.paid = true;
		// In the array form, the second element is the sku and the third is the payload.
		game("goSendPurchaseByProductIDAndPayload", "[\"x\",\"chips_100\",\"order1\"]");
		PlayStoreHost.answerBuyScreen(game);
		idle();
		assertTrue(pending(), pending().startsWith("signedData="));
		JSONObject purchase = new JSONObject(purchases("NotifyPurchaseFinish").getString(0));
		assertEquals("chips_100", purchase.getString("productId"));
		assertEquals("order1", purchase.getString("developerPayload"));

		ShadowActivity.IntentSenderRequest first = shadowOf(game).getLastIntentSenderRequest();
		// While chips_100 is unconsumed, a second buy only shows the "unfinished" dialog.
		game("goSendPurchaseByProductIDAndPayload", "[\"x\",\"chips_200\",\"order2\"]");
		assertEquals(game.getString(com.zentefen.ToolBox.R.string.zentefen_purchase_has_unfinished), dialog());

		// Harmless mistake: a consume that is not a JSON array is dropped; the purchase stays pending.
		game("androidTryToConsume", "chips_100");
		assertTrue(pending().startsWith("signedData="));

		// A consume is an array of [token, sku] pairs.
		game("androidTryToConsume", "[[\"" + purchase.getString("purchaseToken") + "\",\"chips_100\"]]");
		assertTrue(await(() -> NativeGame.events().contains("NotifyPurchaseSuccess")));
		assertNull(pending());
		game("goSendPurchaseByProductIDAndPayload", "[\"x\",\"chips_200\",\"order2\"]");
		assertNotSame(first, shadowOf(game).getLastIntentSenderRequest());
	}

	@Test
	public void unpaidBuyIsCancelledAndReportedToTheFailUrl() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> asked = new CopyOnWriteArrayList<>();
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// Records the path and query of each request the game makes.
			asked.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
		});
		server.start();
		String site = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			startGame();
			await(() -> GameInstance.getSharedInstance().getPaymentBit() == 1);
			// In the object form, the keys are productId, payload, ret_url and fail_url.
			game("goSendPurchaseByProductIDAndPayload", "{\"productId\":\"chips_100\",\"payload\":\"order1\",\"ret_url\":\""
					+ site + "/ok\",\"fail_url\":\"" + site + "/fail?\"}");
			PlayStoreHost.answerBuyScreen(game);
			idle();
			assertEquals(game.getString(com.zentefen.ToolBox.R.string.zentefen_purchase_google_cancel), dialog());
			// The game is told the response code -1005 together with the buy's payload.
			assertEquals("[\"-1005\",\"order1\"]", NativeGame.lastValue("NotifyGooglePlayBillingResponseResultFail"));
			assertTrue(await(() -> !asked.isEmpty()));
			// The fail URL ends in "?", so success=0, the message and rnd follow directly as its
			// query.
			assertTrue(asked.get(0), asked.get(0).startsWith("/fail?success=0&msg=The purchase was cancelled.&rnd="));
			assertNull(pending());
		} finally {
			// Stopped in finally, so a failed assert does not leave the port open.
			server.stop(0);
		}
	}

	/** A purchase Play holds for the app, bought where the game did not see it through. */
	private static String ownedOnPlay(String sku) {
		// Buys through the fake service directly, bypassing the game, and returns the purchase
		// JSON that Play would hold.
		PlayBillingService.paid = true;
		return PlayBillingService.answerBuyScreen(new Intent().putExtra("sku", sku), new int[1]).getStringExtra("INAPP_PURCHASE_DATA");
	}

	@Test
	public void oldPurchaseIsReportedOnSetupAndResume() throws Exception {
		String earlier = ownedOnPlay("chips_100");
		startGame();
		// A purchase already on Play at setup is reported exactly once.
		assertTrue(await(() -> count("NotifyHaveOldPurchase") == 1));
		// The report carries the purchase JSON string as Play gave it.
		assertEquals("[" + JSONObject.quote(earlier) + "]", purchases("NotifyHaveOldPurchase").toString());
		game("androidTryToConsume", "[[\"" + new JSONObject(earlier).getString("purchaseToken") + "\",\"chips_100\"]]");
		assertTrue(await(() -> NativeGame.events().contains("NotifyPurchaseSuccess")));

		// A purchase made while the activity is paused is reported as a second report when it
		// resumes.
		controller.pause();
		String later = ownedOnPlay("chips_200");
		controller.resume();
		assertTrue(await(() -> count("NotifyHaveOldPurchase") == 2));
		assertEquals("[" + JSONObject.quote(later) + "]", purchases("NotifyHaveOldPurchase").toString());
	}

	@Test
	public void skuDetailsKeepOneSlotPerRequestedSku() throws Exception {
		// The price is given in micros: 1990000 for $1.99.
		PlayBillingService.addProduct("chips_100", "100 chips", "$1.99", 1990000, "USD");
		startGame();
		await(() -> GameInstance.getSharedInstance().getPaymentBit() == 1);
		// "gone" is a sku the fake service does not know.
		game("goGetProductsRequestByArray", new String[] { "gone", "chips_100" });
		assertTrue(await(() -> NativeGame.lastValue("NotifySkuDetailFinish") != null));
		JSONArray details = new JSONArray(NativeGame.lastValue("NotifySkuDetailFinish"));
		assertEquals(2, details.length());
		// An unknown sku keeps a null at its own index, so the result lines up with the request
		// order.
		assertTrue(details.isNull(0));
		JSONObject chips = details.getJSONObject(1);
		assertEquals("chips_100 USD 1990000 $1.99", chips.getString("productId") + " " + chips.getString("currency") + " "
				+ chips.getString("amountMicro") + " " + chips.getString("price"));
	}
}
