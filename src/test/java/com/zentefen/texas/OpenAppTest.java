/*
 * Calls GSOpenApp's share and open methods and checks, through Robolectric's activity, package
 * manager and content resolver shadows, which intents the game activity starts. Sharing to an app
 * depends on its package being installed. Sharing a photo first asks for the storage permission,
 * then starts a chooser whose stream is a media-store copy, and that copy is deleted when the
 * chooser returns. Native graphics mode lets the platform decode the PNG written by
 * PushTest.pngUrl.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.sylelor.GSOpenApp;
import com.sylelor.GSPermissionEnum;
import com.zentefen.ToolBox.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: the platform decodes the photo file (ImageDecoder) as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAppTest extends GameTestBase {
	/**
	 * Idles the main looper after the call so any intents it posts are recorded before the test
	 * reads them; returns whatever the call returned.
	 */
	private Object open(String name, Object... args) throws Exception {
		Object installed = jni(GSOpenApp.class, name, args);
		idle();
		return installed;
	}

	private void install(String pkg) {
		shadowOf(game.getPackageManager()).addPackage(pkg);
	}

	private Intent started() {
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void whatsappTextAndPhotoChooserWithCleanUp() throws Exception {
		startGame();
		// Before the package is added, the call returns false and starts nothing.
		assertEquals(false, open("shareMessageByWhatsapp", "Join my table"));
		assertNull(started());
		install("com.whatsapp");
		assertEquals(true, open("shareMessageByWhatsapp", "Join my table"));
		Intent wa = started();
		assertEquals("com.whatsapp.ContactPicker", wa.getComponent().getClassName());
		assertEquals("Join my table", wa.getStringExtra(Intent.EXTRA_TEXT));

		// the photo: storage permission first, then the chooser
		assertEquals(true, open("sharePhotoByWhatsapp", Uri.parse(PushTest.pngUrl()).getPath()));
		PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		assertEquals(GSPermissionEnum.WRITE_EXTERNAL_STORAGE.ordinal(), asked.requestCode);
		// The grant answers the request with the same code, which lets the share go on to the
		// chooser.
		game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		idle();
		IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(GSOpenApp.SHARE_IMAGE_REQUEST_CODE, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream points into the external images table, not at the original file path.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", copy.toString());

		// back from the chooser: the media store answers the query for the copy, which is deleted
		shadowOf(game.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
			String[] title;

			@Override
			public void setQuery(Uri uri, String[] projection, String selection, String[] args, String order) {
				title = args;
			}

			@Override
			public int getCount() {
				return Arrays.equals(title, new String[] {"SylelorSharedImage"}) ? 1 : 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public int getInt(int column) {
				return 1;
			}

			@Override
			public void close() {
			}
		});
		// Returning RESULT_OK for the chooser's own intent starts the clean-up, and the only
		// deleted URI must be the shared copy.
		shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(copy), shadowOf(game.getContentResolver()).getDeletedUris());
	}

	@Test
	public void lineInstagramAndSms() throws Exception {
		startGame();
		install("jp.naver.line.android");
		assertEquals(true, open("shareMessageByLine", "Hi there"));
		// The text is URL-encoded into the path, so the space becomes %20.
		assertEquals("line://msg/text/Hi%20there", started().getDataString());
		assertEquals(true, open("openLineOfficialAccount"));
		assertEquals("line://ti/p/@exampleofficial", started().getDataString());
		// With no such package installed and no such file, the call returns false and no
		// permission is requested.
		assertEquals(false, open("sharePhotoByInstagram", "/nowhere.png"));
		assertNull(shadowOf(game).getLastRequestedPermission());

		open("openSMSApp");
		// The SMS app is opened by its MIME type, not by a package name.
		assertEquals("vnd.android-dir/mms-sms", started().getType());
	}

	@Test
	public void textChooserAndDeniedPhoto() throws Exception {
		startGame();
		GSOpenApp.shareMessageByOptions("Come play");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser title comes from the string resource, and the text travels in the wrapped
		// EXTRA_INTENT.
		assertEquals(game.getString(R.string.gsopenapp_select_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("Come play", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		GSOpenApp.share("/photo.png");
		idle();
		PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		// The rationale flag is set to true before the denial, and in that case a toast explaining
		// the denial is expected.
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
		game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		idle();
		assertEquals(game.getString(R.string.permission_share_photo_denied), ShadowToast.getTextOfLatestToast());
		// A denied share inserts nothing into the media store.
		assertTrue(shadowOf(game.getContentResolver()).getInsertStatements().isEmpty());
	}
}
