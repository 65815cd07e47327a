/*
 * Exercises the Facebook bridge under Robolectric. Each test calls a static GSFacebook entry point
 * as the native game would, then plays the sign-in or dialog activity by answering the intent
 * GameActivity started for a result. The answer carries a token and expiry, an error, or nothing.
 * The test then checks what GameInstance stores and which events NativeGame recorded. Static
 * pending-action flags and the logger's lists survive between tests, so they are reset before the
 * game starts.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.sylelor.GSFacebook;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

public class FacebookTest extends GameTestBase {
	/**
	 * An expiry one hour (3,600,000 ms) past class load, so a token stamped with it stays valid
	 * for the whole run.
	 */
	private static final long LATER = System.currentTimeMillis() + 3600_000L;

	@Before
	public void noPendingAction() throws Exception {
		// Robolectric keeps static fields between tests, so each flag is cleared to begin with no
		// invite, message or photo share pending.
		for (String flag : new String[] {"isInviteFriend", "isSendMsg", "isSharePhoto"}) {
			setStatic(GSFacebook.class, flag, false);
		}
		// The logged events and purchases are static lists; appEventsAndPurchase reads them from
		// index 0, so they must start empty.
		AppEventsLogger.getLoggedEvents().clear();
		AppEventsLogger.getLoggedPurchases().clear();
		// Started last, so GameActivity comes up with the flags already cleared.
		startGame();
	}

	/** Facebook's sign-in answers the intent it was started with, through GameActivity. */
	private Intent answer(int resultCode, String token, long expires) {
		// Takes the next activity queued for a result, so each answer() must follow exactly one
		// call that starts sign-in.
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		Intent data = new Intent();
		// With a null token the reply has no extras; loginStoresTokenAndTellsGame relies on this
		// for a sign-in that stores nothing.
		if (token != null) {
			data.putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, token).putExtra(CallbackManager.EXTRA_EXPIRES, expires);
		}
		// The reply is delivered to GameActivity, and idle() runs what the callback posted to the
		// main looper before the asserts look.
		shadowOf(game).receiveResult(started, resultCode, data);
		idle();
		return started;
	}

	@Test
	public void loginStoresTokenAndTellsGame() throws Exception {
		GSFacebook.loginToFacebook();
		// A RESULT_OK reply without a token must leave the token null and send no NoitifyFBLogin
		// to the game.
		assertEquals(LoginManager.ACTION_LOGIN, answer(Activity.RESULT_OK, null, 0).getAction());
		assertNull(GameInstance.getSharedInstance().getFacebookToken());
		assertFalse(NativeGame.events().contains("NoitifyFBLogin"));

		GSFacebook.loginToFacebook();
		answer(Activity.RESULT_OK, "tok1", LATER);
		// Read through the JNI-style getter the native side calls, not only the Java accessor.
		assertEquals("tok1", jni(GameInstance.class, "getFacebookToken_"));
		assertEquals(LATER, GameInstance.getSharedInstance().getFacebookExpireTime());
		assertTrue(NativeGame.events().contains("NoitifyFBLogin"));
	}

	@Test
	public void cancelErrorAndLogout() throws Exception {
		GSFacebook.loginToFacebook();
		// A cancel, then an OK reply carrying an error extra; neither may store a token or send
		// any event to the native game.
		answer(Activity.RESULT_CANCELED, null, 0);
		GSFacebook.loginToFacebook();
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "boom"));
		idle();
		assertNull(GameInstance.getSharedInstance().getFacebookToken());
		assertTrue(NativeGame.events().isEmpty());

		GSFacebook.loginToFacebook();
		answer(Activity.RESULT_OK, "tok1", LATER);
		// After logout both the GameInstance getter and GSFacebook's own JNI getter return an
		// empty string, not null.
		GSFacebook.logoutFacebook();
		assertEquals("", jni(GameInstance.class, "getFacebookToken_"));
		assertEquals("", GSFacebook.getFacebookToken_());
	}

	@Test
	public void expiredTokenIsRefreshedOrLoggedOut() throws Exception {
		GSFacebook.loginToFacebook();
		// An expiry 1000 ms after the epoch is long past, so the token is refreshed: it keeps the
		// value old, its expiry moves beyond LATER, and the login is still reported.
		answer(Activity.RESULT_OK, "old", 1000L);
		assertEquals("old", GameInstance.getSharedInstance().getFacebookToken());
		assertTrue(GameInstance.getSharedInstance().getFacebookExpireTime() > LATER);
		assertTrue(NativeGame.events().contains("NoitifyFBLogin"));

		NativeGame.clear();
		GSFacebook.loginToFacebook();
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		Intent data = new Intent().putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, "old").putExtra(CallbackManager.EXTRA_EXPIRES, 1000L);
		shadowOf(game).receiveResult(started, Activity.RESULT_OK, data);
		// Clearing the current token after the reply arrives but before the looper runs makes the
		// refresh find nothing; the stored token then becomes an empty string and no event is
		// sent.
		AccessToken.setCurrentAccessToken(null); // the refresh finds no token
		idle();
		assertEquals("", GameInstance.getSharedInstance().getFacebookToken());
		assertTrue(NativeGame.events().isEmpty());
	}

	@Test
	public void inviteLogsInFirstThenSharesByMessenger() throws Exception {
		// Inviting without a token first starts sign-in, and only after that is answered does the
		// pending invite open the app-invite dialog.
		GSFacebook.inviteFriend(7);
		answer(Activity.RESULT_OK, "tok1", LATER);
		Intent invite = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(AppInviteDialog.ACTION_APP_INVITE, invite.getAction());
		// The app link ends in game= followed by the id passed in, 7 here.
		assertEquals("www.studio.example/facebook.php?game=7", invite.getStringExtra(AppInviteDialog.EXTRA_APPLINK_URL));

		// A token is now current, so the Messenger dialog opens at once with the given URL as its
		// content.
		GSFacebook.shareMessageByFB("https://studio.example/table/9");
		Intent message = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(MessageDialog.ACTION_MESSAGE, message.getAction());
		assertEquals("https://studio.example/table/9", message.getParcelableExtra(MessageDialog.EXTRA_CONTENT_URL).toString());
	}

	@Test
	public void sharePhotoTellsGameTheResult() throws Exception {
		// Without this, Robolectric decodes a bitmap even from a missing file, and the second half
		// would never see the image missing.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android: no bitmap from a missing file
		// Setting the token directly means no sign-in intent is queued ahead of the share dialog.
		AccessToken.setCurrentAccessToken(new AccessToken("tok1", new java.util.Date(LATER), null));
		File png = new File(game.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A real 4x4 PNG on disk, so decoding the path succeeds.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GSFacebook.sharePhoto(png.getPath());
		Intent share = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
		assertNotNull(share.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS).get(0));
		shadowOf(game).receiveResult(share, Activity.RESULT_OK, new Intent());
		idle();
		// A successful share reply reaches the game as exactly one event.
		assertEquals("[GS_OPEN_APP_SUCCESSFUL]", NativeGame.events().toString());

		NativeGame.clear();
		// Drops any queued intents so the final null check proves the missing file opened no
		// dialog.
		shadowOf(game).clearNextStartedActivities();
		GSFacebook.sharePhoto(new File(game.getFilesDir(), "gone.png").getPath());
		idle();
		// A missing file is reported as GS_OPEN_APP_IMAGE_NOT_FIND alone, without a share dialog.
		assertEquals("[GS_OPEN_APP_IMAGE_NOT_FIND]", NativeGame.events().toString());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void appEventsAndPurchase() {
		GSFacebook.appLogEvent("CB_login");
		GSFacebook.appLogEvent("CB_play");
		GSFacebook.appLogEvent("table_join");
		StringBuilder names = new StringBuilder();
		for (AppEventsLogger.Event e : AppEventsLogger.getLoggedEvents()) {
			names.append(e.getName()).append(' ');
		}
		// The two CB_ names map to the SDK's standard tutorial-completion and level-achieved
		// events, while table_join passes through unchanged; the trailing space comes from the
		// loop.
		assertEquals("fb_mobile_tutorial_completion fb_mobile_level_achieved table_join ", names.toString());
		GSFacebook.logPurchase_(5, "USD");
		AppEventsLogger.Purchase p = AppEventsLogger.getLoggedPurchases().get(0);
		// The integer 5 must arrive as BigDecimal 5 with scale 0, because BigDecimal.equals also
		// compares scale.
		assertEquals(BigDecimal.valueOf(5), p.getAmount());
		assertEquals("USD", p.getCurrency().getCurrencyCode());
	}
}
