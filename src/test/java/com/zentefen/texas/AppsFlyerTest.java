/*
 * Drives GSAppsFlyer through its JNI entry points and checks what reaches the recording
 * AppsFlyerLib and FirebaseAnalytics doubles. The covered behaviour is start-up settings, plain
 * events, the conversion data kept across launches, purchase events, and Firebase's renamed events
 * and parameters. started() launches the game and empties both recorders, so each test sees only
 * the events it caused.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylelor.GSAppsFlyer;
import com.sylelor.GSDeviceInfo;

import java.util.Collections;
import java.util.List;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;

public class AppsFlyerTest extends GameTestBase {
	private final AppsFlyerLib af = AppsFlyerLib.getInstance();
	private List<FirebaseAnalytics.Event> firebase;

	@Before
	public void started() {
		startGame();
		af.getTrackedEvents().clear();
		firebase = FirebaseAnalytics.getInstance(game).getLoggedEvents();
		firebase.clear();
	}

	private static void log(String event, String[] keys, String[] values) throws Exception {
		jni(GSAppsFlyer.class, "logEvent", event, keys, values);
	}

	private AppsFlyerLib.TrackedEvent last() {
		return af.getTrackedEvents().get(af.getTrackedEvents().size() - 1);
	}

	@Test
	public void startTracksEventsAndKeepsConversion() throws Exception {
		jni(GSAppsFlyer.class, "start", "devKey1", "");
		assertEquals("devKey1", af.getDevKey());
		// With an empty user id, start uses the device UUID as the AppsFlyer customer id.
		assertEquals(GSDeviceInfo.getUUID(), af.getCustomerUserId());
		assertSame(game.getApplication(), af.getTrackedApplication());

		// Two keys with only one value is a mismatch, so nothing is tracked.
		log("join_table", new String[] {"table", "seat"}, new String[] {"7"});
		assertTrue(af.getTrackedEvents().isEmpty());
		log("join_table", new String[] {"table"}, new String[] {"7"});
		assertEquals("join_table", last().getName());
		assertEquals(Collections.singletonMap("table", "7"), last().getValues());

		// Before any conversion data arrives, the string is an empty JSON object.
		assertEquals("{}", GSAppsFlyer.getConversionJsonString());
		af.deliverConversionData(Collections.singletonMap("media_source", "ads"));
		af.deliverConversionData(Collections.singletonMap("media_source", "other"));
		// The second delivery does not replace the first, so the first conversion data is the one
		// kept.
		assertEquals("{\"media_source\":\"ads\"}", GSAppsFlyer.getConversionJsonString());
		// Clearing the cached string makes the next start read the conversion back from storage,
		// which shows it was stored.
		setStatic(GSAppsFlyer.class, "s_conversionString", null); // a later launch reads it back
		jni(GSAppsFlyer.class, "start", "devKey1", "player9");
		assertEquals("player9", af.getCustomerUserId());
		assertEquals("{\"media_source\":\"ads\"}", GSAppsFlyer.getConversionJsonString());
	}

	@Test
	public void purchaseEvents() throws Exception {
		jni(GSAppsFlyer.class, "start", "devKey1", "player9");
		// gameNumber 12 is what appears in the second event's name, af_purchase_12.
		NativeGame.isContainer = 3;
		NativeGame.gameNumber = 12;
		jni(GSAppsFlyer.class, "logEventPurchase", "{\"value\":\"4.99\",\"currency\":\"USD\",\"content_id\":\"chips1\"}");
		// One purchase gives two tracked events: af_purchase first, then the numbered one.
		assertEquals(2, af.getTrackedEvents().size());
		assertEquals("af_purchase", af.getTrackedEvents().get(0).getName());
		// The "4.99" string in the JSON arrives as the double 4.99 under af_revenue.
		assertEquals(4.99, af.getTrackedEvents().get(0).getValues().get("af_revenue"));
		assertEquals("USD", last().getValues().get("af_currency"));
		assertEquals("af_purchase_12", last().getName());

		// Malformed JSON is dropped without a tracked event.
		jni(GSAppsFlyer.class, "logEventPurchase", "{value:");
		// from the game's thread, as the game calls it: a value that is no number drops the event
		Thread gl = new Thread(() -> { try { jni(GSAppsFlyer.class, "logEventPurchase", "{\"value\":\"\"}"); } catch (Exception e) { } });
		gl.start();
		gl.join();
		// Runs the work that the other thread posted before the counts are checked.
		idle();
		assertEquals(2, af.getTrackedEvents().size());
		assertTrue(firebase.isEmpty());
	}

	/** With Firebase on, events go to AppsFlyer and to Firebase under the adapter's names. */
	@Test
	public void firebaseGetsAdaptedNames() throws Exception {
		// The extra true argument turns on forwarding to Firebase.
		jni(GSAppsFlyer.class, "start", "devKey1", "player9", true);
		jni(GSAppsFlyer.class, "logEventPurchase", "{\"value\":\"2.5\",\"content_id\":\"chips1\"}");
		assertEquals("af_purchase", last().getName());
		Bundle p = firebase.get(0).getParams();
		// af_purchase is renamed ecommerce_purchase; "value" becomes a double and content_id
		// becomes item_id.
		assertEquals("ecommerce_purchase", firebase.get(0).getName());
		assertEquals(2.5, p.getDouble("value"), 0);
		assertEquals("chips1", p.getString("item_id"));

		// Traced rules. Characters other than letters, digits and underscore become "_". Names
		// starting with a digit, "firebase_" or "ga_" get an "af_" prefix. An empty name becomes
		// af_unnamed_event. The 45-character name is cut to 40.
		String[] names = {"my-event!", "9lives", "firebase_x", "ga_y", "", "a234567890b234567890c234567890d234567890e2345"};
		String[] expected = {"my_event_", "af_9lives", "af_firebase_x", "af_ga_y", "af_unnamed_event",
				"a234567890b234567890c234567890d234567890"};
		for (int i = 0; i < names.length; i++) {
			// The "google_k" key gets the "af_" prefix, and the empty key becomes
			// af_unnamed_parameter.
			log(names[i], new String[] {"google_k", ""}, new String[] {"v", "w"});
			// Offset by one because Firebase event 0 is the purchase.
			FirebaseAnalytics.Event e = firebase.get(i + 1);
			assertEquals(expected[i], e.getName());
			assertEquals("v", e.getParams().getString("af_google_k"));
			assertEquals("w", e.getParams().getString("af_unnamed_parameter"));
		}
		// AppsFlyer receives the events unrenamed: one purchase event plus one for each of the six
		// names.
		assertEquals(1 + names.length, af.getTrackedEvents().size());
	}
}
