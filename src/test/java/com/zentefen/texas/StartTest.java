/*
 * Tests the launch path: EntryActivity passing on the notify id and starting GameActivity,
 * GameActivity stacking its layers over the GL surface view and starting the SDKs, billing
 * depending on the billing service being present, and the help page pack being extracted once per
 * app version. Static fields are reset before the launch so that values left by earlier tests
 * cannot make the assertions pass.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.sylelor.GSDeviceInfo;
import com.vivox.sdk.JniHelpers;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameTestBase {

	@Test
	public void launcherOpensGameWithItsParts() throws Exception {
		setStatic(GSDeviceInfo.class, "sNotifyID", "");
		setStatic(MobileAds.class, "appId", null);
		JniHelpers.lastLibraries = null;
		// The notify id in the launch intent is expected to reach GSDeviceInfo.
		startGame(new Intent(Intent.ACTION_MAIN).putExtra("GCM_NOTIFY_ID", "n42"));
		assertEquals("n42", jni(GSDeviceInfo.class, "getNotifyID"));
		ViewGroup frame = (ViewGroup) game.getGLSurfaceView().getParent();
		// Children 1, 2 and 3 of the frame must be the web layer, GSWebView and the store, in that
		// order.
		assertTrue(frame.getChildAt(1) instanceof SylelorCocos2dWebLayout);
		assertTrue(frame.getChildAt(2) instanceof com.sylelor.GSWebView);
		assertTrue(frame.getChildAt(3) instanceof PurchaseLayout);
		assertTrue(await(() -> GameInstance.getSharedInstance().getPaymentBit() == 1));
		assertSame(game.getApplication(), FacebookSdk.getApplicationContext());
		assertEquals(game.getString(com.sylelor.android.richtexaspoker.R.string.admob_app_id), MobileAds.getAppId());
		assertEquals("vivox-sdk", JniHelpers.lastLibraries[0]);
		assertTrue(await(() -> new File(game.getFilesDir(), "html/index.html").exists()));

		// an empty extra is ignored; no extra at all also opens the game
		for (Intent launch : new Intent[] {new Intent().putExtra("GCM_NOTIFY_ID", ""), new Intent()}) {
			EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();
			assertEquals(GameActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
			assertTrue(entry.isFinishing());
		}
		assertEquals("n42", jni(GSDeviceInfo.class, "getNotifyID"));
	}

	@Test
	public void noPlayStoreLeavesBillingOff() throws Exception {
		// With the billing service removed, the payment bit stays 0.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(PlayStoreHost.SERVICE);
		startGame();
		idle();
		assertEquals(0, GameInstance.getSharedInstance().getPaymentBit());
	}

	@Test
	public void helpPagesExtractOncePerVersion() throws Exception {
		startGame();
		File html = new File(game.getFilesDir(), "html");
		assertTrue(await(() -> new File(html, "index.html").exists()));
		// Waits for the extraction thread to finish so the next steps see its final state.
		joinHtmlThread();
		File marker = new File(html, "marker");
		// The marker shows whether the directory was rewritten: if it survives the second call,
		// nothing was extracted again.
		assertTrue(marker.createNewFile());
		GameInstance.getSharedInstance().extractHtmlPack();
		joinHtmlThread();
		assertTrue(marker.exists());

		// the pages removed while the version stays: extracted again
		new File(html, "index.html").delete();
		marker.delete();
		html.delete();
		GameInstance.getSharedInstance().extractHtmlPack();
		joinHtmlThread();
		assertTrue(new File(html, "index.html").exists());

		marker.createNewFile();
		// Storing a different version under h forces a new extraction, which clears the directory
		// and records the current versionName.
		GameInstance.getSharedInstance().getSharedPreferences().edit().putString("h", "0.9").commit();
		GameInstance.getSharedInstance().extractHtmlPack();
		joinHtmlThread();
		assertFalse(marker.exists());
		assertTrue(new File(html, "index.html").exists());
		assertEquals(game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionName,
				GameInstance.getSharedInstance().getSharedPreferences().getString("h", null));
	}

	private static void joinHtmlThread() throws InterruptedException {
		// Joins every live thread named HtmlThread; if none is running, nothing happens.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("HtmlThread".equals(t.getName())) {
				t.join();
			}
		}
	}
}
