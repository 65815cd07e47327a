/*
 * Checks GSCaptureToAlbum's storage-permission request and its save of a screenshot file to the
 * photo album. The request result reaches the game as a checkPermission call. A save reaches the
 * game as nativeWriteDone, and the player sees a success or fail toast. Permission answers go
 * through the activity's onRequestPermissionsResult, as on a device.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.sylelor.GSCaptureToAlbum;
import com.sylelor.GSPermissionEnum;
import com.zentefen.ToolBox.R;

import java.util.List;

import nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: the platform decodes the screenshot file (ImageDecoder) as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureToAlbumTest extends GameTestBase {
	static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * Checks that the request carries the GSCaptureToAlbum enum ordinal, which GameActivity uses
	 * to route the answer, then delivers the answer.
	 */
	private void answer(int result) {
		PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		assertEquals(GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum.ordinal(), asked.requestCode);
		game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {result});
		idle();
	}

	/**
	 * Takes the last native call up to its first comma, for example "nativeWriteDone(true".
	 */
	private static String lastWriteDone() {
		List<String> calls = NativeGame.calls();
		String last = calls.get(calls.size() - 1);
		return last.substring(0, last.indexOf(','));
	}

	@Test
	public void permissionThenSaveToAlbum() throws Exception {
		startGame();
		// A fresh start has no storage permission.
		assertEquals(false, jni(GSCaptureToAlbum.class, "havePermission"));
		jni(GSCaptureToAlbum.class, "requestPermission");
		idle();
		answer(PackageManager.PERMISSION_GRANTED);
		// The game's first call reports the granted result.
		assertTrue(NativeGame.calls().get(0).startsWith("checkPermission(true,"));

		// The file path taken from the PNG URL that PushTest provides.
		String shot = Uri.parse(PushTest.pngUrl()).getPath();
		jni(GSCaptureToAlbum.class, "saveToAlbum", shot);
		idle();
		assertEquals("nativeWriteDone(true", lastWriteDone());
		assertEquals(game.getString(R.string.zentefen_option_capture_success), ShadowToast.getTextOfLatestToast());
		List<InsertStatement> inserts = shadowOf(game.getContentResolver()).getInsertStatements();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		// The image is inserted into external Images with the display name SylelorScreenshot.
		assertEquals("SylelorScreenshot", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

		// a file that is not there
		jni(GSCaptureToAlbum.class, "saveToAlbum", shot + ".gone");
		idle();
		// A file that does not exist reports false and shows the fail toast.
		assertEquals("nativeWriteDone(false", lastWriteDone());
		assertEquals(game.getString(R.string.zentefen_option_capture_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permissionHeldOrDenied() throws Exception {
		startGame();
		jni(GSCaptureToAlbum.class, "requestPermission");
		idle();
		// With the rationale flag set, a denial shows the "ask" toast.
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals(game.getString(R.string.permission_write_external_storage_ask), ShadowToast.getTextOfLatestToast());
		assertTrue(NativeGame.calls().get(0).startsWith("checkPermission(false,"));

		shadowOf(game.getApplication()).grantPermissions(STORAGE);
		assertEquals(true, jni(GSCaptureToAlbum.class, "havePermission"));
		PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		jni(GSCaptureToAlbum.class, "requestPermission");
		idle();
		// When the permission is already held, requestPermission asks nothing, so the last request
		// object is unchanged.
		assertSame(asked, shadowOf(game).getLastRequestedPermission());
	}
}
