/*
 * Tests how the game activity reads its position through the object in its mLBS field: the last
 * known fix at start, updates while the activity is resumed, and nothing at all without the
 * location permission. The manager helper grants the permission and sets which providers are
 * enabled, and each test calls it before startGame, so the game starts with that setup already in
 * place.
 */
package com.zentefen.texas;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zentefen.ToolBox.SylelorLBS;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends GameTestBase {
	/**
	 * Builds a fix for the given provider; latitude and longitude are the only values the tests
	 * compare.
	 */
	private static Location at(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The providers as the phone has them, with the location permission granted in its settings. */
	private static ShadowLocationManager manager(boolean gps, boolean network) {
		// The grant is made before the game starts; withoutPermissionLocationIsNotRead does not
		// use this helper and so starts without it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(GPS_PROVIDER, gps);
		lm.setProviderEnabled(NETWORK_PROVIDER, network);
		return lm;
	}

	@Test
	public void lastKnownPositionThenUpdatesWhileResumed() throws Exception {
		ShadowLocationManager lm = manager(true, true);
		lm.setLastKnownLocation(GPS_PROVIDER, at(GPS_PROVIDER, 1, 2));
		// Both providers hold a last fix, and the asserts expect the network one (25.03, 121.56),
		// not the GPS one (1, 2).
		lm.setLastKnownLocation(NETWORK_PROVIDER, at(NETWORK_PROVIDER, 25.03, 121.56));
		startGame();
		SylelorLBS lbs = (SylelorLBS) getField(game, "mLBS");
		assertEquals(25.03, lbs.getLatitude(), 1e-9);
		assertEquals(121.56, lbs.getLongitude(), 1e-9);
		// There is one network request while resumed and none after pause, so updates are
		// registered only while the activity is resumed.
		assertEquals(1, lm.getLegacyLocationRequests(NETWORK_PROVIDER).size());
		controller.pause();
		assertTrue(lm.getLegacyLocationRequests(NETWORK_PROVIDER).isEmpty());
		controller.resume();
		// After resume, a simulated network fix must reach the same object, which shows the
		// request was registered again.
		lm.simulateLocation(at(NETWORK_PROVIDER, 35.68, 139.76));
		idle();
		assertEquals(35.68, lbs.getLatitude(), 1e-9);
		assertEquals(139.76, lbs.getLongitude(), 1e-9);
	}

	@Test
	public void gpsOnlyWithoutFixKeepsZero() throws Exception {
		manager(true, false);
		startGame();
		SylelorLBS lbs = (SylelorLBS) getField(game, "mLBS");
		// With only GPS enabled and no last fix, the latitude stays at its default of 0.0; a
		// tolerance of 0 asks for an exact match.
		assertEquals(0.0, lbs.getLatitude(), 0);
		// Calling manager again re-applies the same settings and returns the shadow, where the
		// game's GPS request is then counted.
		assertEquals(1, manager(true, false).getLegacyLocationRequests(GPS_PROVIDER).size());
	}

	@Test
	public void withoutPermissionLocationIsNotRead() throws Exception {
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(NETWORK_PROVIDER, true);
		startGame();
		// Without the grant, mLBS is never created, and a pause and resume must not register a
		// request either.
		assertNull(getField(game, "mLBS"));
		controller.pause().resume();
		assertTrue(lm.getLegacyLocationRequests(NETWORK_PROVIDER).isEmpty());
	}
}
