/*
 * Drives GSFirebaseAnalytics through its JNI entry points. It reads back what FirebaseAnalytics
 * recorded: events built from a JSON parameter string, the current screen with its activity, and a
 * user property.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylelor.GSFirebaseAnalytics;

import java.util.List;

import org.junit.Test;

public class FirebaseAnalyticsTest extends GameTestBase {

	@Test
	public void eventFromJsonScreenAndUserProperty() throws Exception {
		startGame();
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(game);
		List<FirebaseAnalytics.Event> events = fa.getLoggedEvents();
		// The instance's event list persists, so it is cleared first; an empty parameter string
		// then must log nothing.
		events.clear();
		jni(GSFirebaseAnalytics.class, "logEvent", "win_hand", "");
		assertTrue(events.isEmpty());

		jni(GSFirebaseAnalytics.class, "logEvent", "win_hand", "{\"level\":3,\"hand\":\"flush\"}");
		assertEquals("win_hand", events.get(0).getName());
		Bundle p = events.get(0).getParams();
		// JSON numbers arrive in the Bundle as strings, so level 3 reads back as "3".
		assertEquals("3", p.getString("level"));
		assertEquals("flush", p.getString("hand"));

		jni(GSFirebaseAnalytics.class, "setCurrentScreen", "lobby");
		assertEquals("lobby", fa.getCurrentScreenName());
		// The screen is set against the running GameActivity itself.
		assertSame(game, fa.getCurrentScreenActivity());
		jni(GSFirebaseAnalytics.class, "setUserProperty", "vip", "gold");
		assertEquals("gold", fa.getUserProperties().get("vip"));
	}

	@Test
	public void invalidJsonIsDropped() throws Exception {
		startGame();
		List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(game).getLoggedEvents();
		events.clear();
		// Malformed JSON drops the whole event rather than logging it without parameters.
		jni(GSFirebaseAnalytics.class, "logEvent", "win_hand", "{level:");
		assertTrue(events.isEmpty());
	}
}
