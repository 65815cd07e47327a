/*
 * Checks how GSDeviceInfo makes, stores and checks the device id across restarts. A stored id that
 * is too long or not UUID-shaped is replaced, and with no stored id a MAC-based id is made. It
 * also checks the facts the game reads: locale, installed packages, push token, emulator guess,
 * orientation, time zone and network status. restart() clears the cached instance and id so that
 * init reads the stored value again.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sylelor.GSDeviceInfo;
import com.zentefen.ToolBox.Base64Coder;
import com.zentefen.ToolBox.CodeUtility;

import java.util.TimeZone;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

public class DeviceInfoTest extends GameTestBase {

	@Test
	public void deviceIdStaysTheSameAcrossRestart() throws Exception {
		startGame();
		String uuid = GSDeviceInfo.getUUID();
		// Round-tripping through UUID.fromString shows the id is in canonical UUID form.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		// a fresh install keeps the id's type; Robolectric's Wi-Fi gives no MAC, the host may
		assertEquals(CodeUtility.getWifiMacAddress() == null ? "RND" : "MAC", GSDeviceInfo.getUUIDType());
		assertEquals(uuid, GameInstance.getSharedInstance().getDeviceUUID());
		restart();
		assertEquals(uuid, GSDeviceInfo.getUUID());

		// an over-long stored id is dropped and a new one made and kept
		SharedPreferences sp = GSDeviceInfo.getSharedPreferences();
		// Stores 70 'A' characters as the id.
		sp.edit().putString("u", new String(new char[70]).replace('\0', 'A')).commit();
		restart();
		String made = GSDeviceInfo.getUUID();
		assertEquals(made, UUID.fromString(made).toString());
		// The replacement id that is kept is at most 64 characters long.
		assertTrue(sp.getString("u", "").length() <= 64);
		restart();
		assertEquals(made, GameInstance.getSharedInstance().getDeviceUUID());

		// a stored id with other characters than a UUID's is remade
		Base64Coder.setMapType(true);
		sp.edit().putString("u", Base64Coder.encodeString("not a uuid!")).commit();
		Base64Coder.setMapType(false);
		restart();
		made = GSDeviceInfo.getUUID();
		assertEquals(made, UUID.fromString(made).toString());

		// no stored id: GSDeviceInfo makes it itself, from the Wi-Fi MAC, and keeps its type
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("1A:2B:3C:4D:5E:6F");
		shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Removing both keys makes the next start create the id.
		sp.edit().remove("u").remove("uuidType").commit();
		freshStart();
		startGame();
		// A name-based UUID made from the MAC string's bytes.
		String fromMac = UUID.nameUUIDFromBytes("1A:2B:3C:4D:5E:6F".getBytes()).toString();
		assertEquals("MAC", GSDeviceInfo.getUUIDType());
		assertEquals(fromMac, GSDeviceInfo.getUUID());
		assertEquals(fromMac, GameInstance.getSharedInstance().getDeviceUUID());
	}

	@Test
	public void factsForTheGame() throws Exception {
		// No light sensor at first, so the device is judged an emulator.
		setStatic(GSDeviceInfo.class, "shaveLightSensor", false);
		RuntimeEnvironment.setQualifiers("zh-rCN");
		startGame();
		assertEquals("zh", jni(GSDeviceInfo.class, "getLanguage"));
		assertEquals("CN", jni(GSDeviceInfo.class, "getCountryCode"));
		assertEquals("zh_CN", jni(GSDeviceInfo.class, "getCountry"));
		RuntimeEnvironment.setQualifiers("zh-rHK");
		// zh-HK is reported as zh_TW, and en-US gives the language alone.
		assertEquals("zh_TW", jni(GSDeviceInfo.class, "getCountry"));
		RuntimeEnvironment.setQualifiers("en-rUS");
		assertEquals("en", jni(GSDeviceInfo.class, "getCountry"));

		shadowOf(game.getPackageManager()).addPackage("com.sylelor.other");
		// One digit per package, 1 when installed: no.such 0, other 1, x 0, the game itself 1.
		assertEquals("0101", jni(GSDeviceInfo.class, "getInstalledGamesfaGames",
				(Object) new String[] {"no.such", "com.sylelor.other", "x", game.getPackageName()}));

		assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
				jni(GSDeviceInfo.class, "getPushNotifyToken"));

		assertTrue(GSDeviceInfo.getIsEmulator());
		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		GSDeviceInfo.init();
		// Once a light sensor exists, init no longer judges the device an emulator.
		assertFalse(GSDeviceInfo.getIsEmulator());

		assertFalse(GSDeviceInfo.getEncIsDownloadFormSylelor());
		GSDeviceInfo.setOrientation(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
			// GMT-03:30 gives the whole hours of the raw offset, -3, and drops the half hour.
			assertEquals("-3", jni(GSDeviceInfo.class, "getTimeZoneRawZone"));
		} finally {
			TimeZone.setDefault(zone);
		}

		assertTrue(GameInstance.getSharedInstance().getNetworkStatus());
		for (NetworkInfo ni : ((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		// With every network set disconnected, the status turns false.
		assertFalse(GameInstance.getSharedInstance().getNetworkStatus());
	}

	/** A new process: the game's start reads the stored id again. */
	private void restart() throws Exception {
		setStatic(GameInstance.class, "sharedInstance", null);
		setStatic(GSDeviceInfo.class, "sUUID", "");
		GSDeviceInfo.init();
		GameInstance.getSharedInstance().setApplicationContext(game);
	}
}
