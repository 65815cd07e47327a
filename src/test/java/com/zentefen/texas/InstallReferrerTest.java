/*
 * Sends the Play install-referrer broadcast to the game and follows the referrer. AppsFlyer gets
 * the raw string. GameInstance parses it into key-value pairs and keeps the decoded enc value.
 * GSDeviceInfo gives both to the native game.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.sylelor.GSDeviceInfo;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class InstallReferrerTest extends GameTestBase {
	private static final String ACTION = "com.android.vending.INSTALL_REFERRER";

	@Test
	public void referrerIsKeptForwardedAndParsed() throws Exception {
		startGame();
		// a broadcast without the referrer extra stores nothing
		game.sendBroadcast(new Intent(ACTION).setPackage(game.getPackageName()));
		idle();
		assertTrue(GameInstance.getInstallReferrerValues().isEmpty());
		// Without a referrer extra the map stays empty and the enc value is an empty string, not
		// null.
		assertEquals("", GameInstance.getSharedInstance().getInstallReferrerEnc());

		// Decoding enc gives a+b&c; the fragment y after note=x has no = of its own and stays part
		// of note's value.
		String referrer = "utm_source=google&enc=a%2Bb%26c&note=x&y";
		game.sendBroadcast(new Intent(ACTION).setPackage(game.getPackageName()).putExtra("referrer", referrer));
		idle();
		assertEquals(referrer, AppsFlyerLib.getInstance().getInstallReferrer());

		HashMap<String, String> values = GameInstance.getInstallReferrerValues();
		// Three keys remain: utm_source, enc and note.
		assertEquals(3, values.size());
		assertEquals("google", values.get("utm_source"));
		assertEquals("x&y", values.get("note"));
		assertEquals("a+b&c", GameInstance.getSharedInstance().getInstallReferrerEnc());
		assertEquals("a+b&c", jni(GSDeviceInfo.class, "getEncToken"));
		// The JSON form carries the same decoded values.
		assertEquals("x&y", new JSONObject(GSDeviceInfo.getInstallReferrerJson()).getString("note"));
	}
}
