/*
 * Covers the static helpers the native game calls on GameInstance and CodeUtility: input checks,
 * URL decoding, photo sampling and scaling, and device, network and Google Play checks. Validators
 * are tested in pairs, asserting that both classes give the same answer for each input. Device and
 * network answers come from Robolectric shadows set up in each test.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zentefen.ToolBox.CodeUtility;

import java.io.ByteArrayOutputStream;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class HelpersTest extends GameTestBase {
	@Test
	public void helpersTheGameCalls() throws Exception {
		startGame();
		assertTrue(GameInstance.checkIsVaildEmail("ann.lee+1@poker-club.com.tw"));
		// + decodes to a space and %2F to a slash, while a malformed escape such as a trailing %
		// gives null, not an exception.
		assertEquals("a b/c", GameInstance.URLDecode("a+b%2Fc"));
		assertNull(GameInstance.URLDecode("100%"));
		// A 2048x1536 image gets sample size 4; compare 1 for 4000x500 and 2 for 1023x1023 in
		// photoSizingAndScaling.
		assertEquals(4, CodeUtility.getBitmapInSampleSize(2048, 1536));
		assertFalse(CodeUtility.isPad(game));
		assertTrue(CodeUtility.getTotalMemory_() > 0);
		String mac = CodeUtility.getWifiMacAddress();
		// The MAC may be null; otherwise it must be six colon-separated upper-case hex pairs.
		assertTrue(mac, mac == null || mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
	}

	/**
	 * Both implementations must give the same expected answer; the input doubles as the failure
	 * message.
	 */
	private static void rule(Predicate<String> gameInstance, Predicate<String> codeUtility, String input, boolean valid) {
		assertEquals(input, valid, gameInstance.test(input));
		assertEquals(input, valid, codeUtility.test(input));
	}

	@Test
	public void inputChecks() {
		rule(GameInstance::checkIsVaildEmail, CodeUtility::checkIsVaildEmail, "ann@club", false);
		// An address with no dot after the @ fails, and so does one with a seven-letter top-level
		// domain.
		rule(GameInstance::checkIsVaildEmail, CodeUtility::checkIsVaildEmail, "ann@club.abcdefg", false);
		rule(GameInstance::checkIsValidPhone, CodeUtility::checkIsValidPhone, "0912345678", true);
		// A + prefix with a space fails the phone check, and so does the empty string.
		rule(GameInstance::checkIsValidPhone, CodeUtility::checkIsValidPhone, "+886 912", false);
		rule(GameInstance::checkIsValidPhone, CodeUtility::checkIsValidPhone, "", false);
		rule(GameInstance::checkIsValidVerifyCode, CodeUtility::checkIsValidVerifyCode, "QXZ", true);
		// QXZ passes while qx1, lower case with a digit, fails.
		rule(GameInstance::checkIsValidVerifyCode, CodeUtility::checkIsValidVerifyCode, "qx1", false);
		assertNull(CodeUtility.URLDecode("%zz"));
	}

	@Test
	public void photoSizingAndScaling() {
		// A wide 4000x500 image is not subsampled, while 1023x1023 is halved.
		assertEquals(1, CodeUtility.getBitmapInSampleSize(4000, 500));
		assertEquals(2, CodeUtility.getBitmapInSampleSize(1023, 1023));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 1000x600 bitmap comes out as JPEG, starting with the FF D8 marker, at 256x256
		// regardless of its aspect ratio.
		CodeUtility.getScaledPhotoBitmapByteArray(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888), out);
		byte[] jpeg = out.toByteArray();
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without building a bitmap.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
		assertEquals(256, size.outWidth);
		assertEquals(256, size.outHeight);
	}

	@Test
	public void scalingKeepsAnImmutablePhotoOfTheSize() {
		// An immutable bitmap already at 256x256; scaling must not recycle the caller's photo.
		Bitmap photo = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		CodeUtility.getScaledPhotoBitmapByteArray(photo, new ByteArrayOutputStream());
		assertFalse(photo.isRecycled());
	}

	@Test
	public void tabletCheck() {
		// An xlarge 1280x800 dp screen counts as a pad.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-mdpi");
		assertTrue(CodeUtility.isPad(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void networkAndGooglePlay() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network both the connected check and the fast check are false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(CodeUtility.isNetworkConnected(app));
		assertFalse(CodeUtility.isConnectionFast(app));
		// Each row is network type, mobile subtype, and 1 if it should count as fast: Wi-Fi and
		// LTE are fast, EDGE and Bluetooth are not, though all count as connected.
		int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0, 1}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 0},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 1}, {ConnectivityManager.TYPE_BLUETOOTH, 0, 0}};
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true,
					NetworkInfo.State.CONNECTED));
			assertTrue(CodeUtility.isNetworkConnected(app));
			assertEquals(c[2] == 1, CodeUtility.isConnectionFast(app));
		}

		// The Play Store package alone is not enough; the check passes once the Play services
		// package is installed too.
		shadowOf(app.getPackageManager()).addPackage("com.android.vending");
		assertFalse(CodeUtility.getGooglePlayEnable(app));
		shadowOf(app.getPackageManager()).addPackage("com.google.android.gms");
		assertTrue(CodeUtility.getGooglePlayEnable(app));
	}
}
