/*
 * Tests the game's in-app web view as the native game drives it. JNI calls load a URL or HTML and
 * set margins, visibility and a close button. The page reaches the game through link schemes, a
 * JavaScript bridge named zentefen, the file chooser and the back key. Helpers fetch the inner
 * GSWebViewBase by reflection, feed URLs to its client and JSON to the bridge, and read the latest
 * alert. Results are checked as NativeGame records, activities GameActivity started, and what the
 * view last loaded.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sylelor.GSWebView;
import com.sylelor.GSWebViewBase;

import java.lang.reflect.Method;
import java.util.Arrays;

import nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class GSWebViewTest extends GameTestBase {
	/**
	 * A non-swallowing back key posts this message, identified by the enum's ordinal, to
	 * GameInstance's handler.
	 */
	static final int CLOSE_POPUP = GameInstance.ZenteFenMessages.PURCHASE_CLOSE_POPWINDOW.ordinal();

	private static GSWebViewBase page() throws Exception {
		// getField looks for mWebView up the class chain from the singleton's runtime class.
		return (GSWebViewBase) getField(GSWebView.getSharedInstance(), "mWebView");
	}

	private static boolean link(String url) throws Exception {
		WebView wv = page();
		// True means the client handled the URL itself, so the page does not navigate.
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	static void js(WebView wv, String json) throws Exception {
		// The bridge object is found under the name the page uses and its method invoked by
		// reflection; setAccessible lets the call through whatever the class's visibility.
		Object zentefen = shadowOf(wv).getJavascriptInterface("zentefen");
		Method run = zentefen.getClass().getMethod("runOnAndroidJavaScript", String.class);
		run.setAccessible(true);
		run.invoke(zentefen, json);
	}

	static AlertDialog dialog(String message) {
		// Fails unless the newest alert shows exactly the expected message.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	private void open(int ratioType) throws Exception {
		startGame();
		// Argument 0 loads a URL; ratio type 11 here turns on the wide viewport, which the HTML
		// load with ratio 0 leaves off.
		jni(GSWebView.class, "webViewLoadUrl", 0, ratioType, "https://gs.example/ev?rand=1");
		idle();
		// Anything recorded while loading is dropped so each test sees only what its own links
		// cause.
		NativeGame.clear();
	}

	@Test
	public void gameShowsPageAndItsLinksReachTheGame() throws Exception {
		open(11);
		assertEquals("https://gs.example/ev?rand=1", shadowOf(page()).getLastLoadedUrl());
		assertTrue(page().getSettings().getUseWideViewPort());
		jni(GSWebView.class, "webViewSetVisibility", 1);
		idle();
		assertEquals(View.VISIBLE, GSWebView.getSharedInstance().getVisibility());
		assertTrue(link("sylelor://host/?a=b"));
		idle();
		assertEquals("a=b", NativeGame.lastValue("NotifyWebViewAction"));
		// With ratio type 11 an https link opens outside through ACTION_VIEW; under type 0 in
		// linkCommands such a link stays in the page.
		assertTrue(link("https://other.example/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		// Malformed JSON on the bridge is ignored and starts no activity.
		js(page(), "{cmd:");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void linkCommands() throws Exception {
		open(0);
		assertTrue(link("alert://,Hi%20there"));
		dialog("Hi there");
		// A lone % that cannot be decoded is shown as written instead of failing.
		assertTrue(link("alert://,100%"));
		dialog("100%");
		// With a code before the message, the message shown is the last field and the game also
		// gets a notifyTargetSocketResult call containing that code.
		assertTrue(link("alert://,1,Bad"));
		dialog("Bad");
		assertTrue(NativeGame.calls().contains("notifyTargetSocketResult(0session_status [1]\0)"));
		assertTrue(link("confirm://,Sure%3F,go()"));
		dialog("Sure?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("javascript:go()", shadowOf(page()).getLastLoadedUrl());
		assertTrue(link("update://,") && link("open_purchase://") && link("open_operator://,3"));
		idle();
		assertEquals(Arrays.asList("NotifyWebViewGetUpdateURL", "NotifyEventOpenPurchase", "NotifyEventOpenPurchaseWithOperator"),
				NativeGame.events());
		assertEquals("3", NativeGame.lastValue("NotifyEventOpenPurchaseWithOperator"));
		// mailto: becomes an ACTION_SEND intent with the address, subject and cc split out of the
		// link.
		assertTrue(link("mailto:a@b.example?subject=Hi&cc=c@b.example"));
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"a@b.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {"c@b.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
		// tel: opens the dialer with the link kept whole as the data.
		assertTrue(link("tel:123"));
		Intent dial = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123", dial.getDataString());
		// False lets the web view load the page itself, so no activity starts.
		assertFalse(link("https://page.example/"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void htmlMarginsVisibilityAndCloseButton() throws Exception {
		startGame();
		// HTML is loaded as data with a base URL, and this page does not use the wide viewport.
		jni(GSWebView.class, "webViewLoadUrl", 1, 0, "<p>hi</p>");
		jni(GSWebView.class, "addCloseButton");
		jni(GSWebView.class, "webViewSetMargins", 10f, 20f, 30f, 40f);
		idle();
		assertEquals("<p>hi</p>", shadowOf(page()).getLastLoadDataWithBaseURL().data);
		assertFalse(page().getSettings().getUseWideViewPort());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) page().getLayoutParams();
		// Float margins become whole-pixel layout margins in left, top, right, bottom order.
		assertArrayEquals(new int[] {10, 20, 30, 40}, new int[] {lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
		Button close = (Button) getField(GSWebView.getSharedInstance(), "mCloseButton");
		// The close button follows the page's top margin.
		assertEquals(20, ((RelativeLayout.LayoutParams) close.getLayoutParams()).topMargin);
		close.performClick();
		// A click reaches the native game as exactly one closeButtonClicked call.
		assertEquals(Arrays.asList("closeButtonClicked"), NativeGame.calls());
		jni(GSWebView.class, "removeCloseButton");
		jni(GSWebView.class, "webViewSetVisibility", 0);
		idle();
		// Removing the button detaches it; visibility 0 hides the view as GONE, not INVISIBLE.
		assertNull(close.getParent());
		assertEquals(View.GONE, GSWebView.getSharedInstance().getVisibility());
	}

	@Test
	public void imageUploadByFileChooserAndJsCommand() throws Exception {
		startGame();
		Uri[][] got = new Uri[1][];
		// A one-slot array lets the lambda hand the chosen URIs back to the test.
		ValueCallback<Uri[]> callback = v -> got[0] = v;
		// A page file input opens a GET_CONTENT picker, and the picked URI returns through the
		// callback as a one-element array.
		shadowOf(page()).getWebChromeClient().onShowFileChooser(page(), callback, null);
		IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertArrayEquals(new Uri[] {Uri.parse("content://media/1")}, got[0]);

		js(page(), "{\"cmd\":\"uploadImg\"}");
		pick = shadowOf(game).getNextStartedActivityForResult();
		// The JS uploadImg command starts the picker with its own request code,
		// GS_JS_GET_IMG_SUCCESS.
		assertEquals(GSWebView.GS_JS_GET_IMG_SUCCESS, pick.requestCode);
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		idle();
		// The URI reaches the page's handleImage as a JSON string, so each slash is escaped as \/.
		assertEquals("javascript:handleImage(\"content:\\/\\/media\\/2\")", shadowOf(page()).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesToGameOrClosesPopup() throws Exception {
		startGame();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// By default back is swallowed: consumed and forwarded to the native game as onKeyUp(4), 4
		// being KEYCODE_BACK.
		assertTrue(page().onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(Arrays.asList("onKeyUp(4)"), NativeGame.calls());
		// Unswallowed, back is still consumed but posts the close-popup message instead, with no
		// further native call.
		page().setSwallowKey(false);
		assertTrue(page().onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertTrue(GameInstance.getSharedInstance().getHandler().hasMessages(CLOSE_POPUP));
		assertEquals(1, NativeGame.calls().size());
	}
}
