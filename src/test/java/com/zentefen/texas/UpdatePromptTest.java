package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.sylelor.GSDeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class UpdatePromptTest extends GameTestBase {

	@Test
	public void updateDialogOpensApkOrPlayPageAndTeachPage() throws Exception {
		startGame();
		jni(GSDeviceInfo.class, "needUpdateGame", (Object) new String[] {"only a message"});
		idle();
		// A lone message with no URLs shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		jni(GSDeviceInfo.class, "needUpdateGame", (Object) new String[] {"Please update", "http://x.test/g.apk", "http://x.test/teach"});
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please update", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("http://x.test/g.apk", click(dialog, DialogInterface.BUTTON_POSITIVE));
		assertEquals("http://x.test/teach", click(dialog, DialogInterface.BUTTON_NEGATIVE));

		// The installer is changed after the dialog is built, yet the next click follows it, so
		// the Play check is made at click time.
		game.getPackageManager().setInstallerPackageName(game.getPackageName(), "com.android.vending");
		assertTrue(GSDeviceInfo.getIsDownloadFromGooglePlay());
		assertEquals("market://details?id=" + game.getPackageName(), click(dialog, DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void affectedSystemWebViewAsksForUpdate() throws Exception {
		PackageInfo webView = new PackageInfo();
		webView.packageName = "com.google.android.webview";
		webView.versionName = "53.0.2785.124";
		ShadowWebView.setCurrentWebViewPackage(webView);
		startGame();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("market://details?id=com.google.android.webview", click(dialog, DialogInterface.BUTTON_POSITIVE));
	}

	/** The url of the page the button opened. */
	private String click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
		// Takes the next started activity from Robolectric's queue, so each click is expected to
		// start one for its URL to be read.
		return shadowOf(game).getNextStartedActivity().getDataString();
	}
}
