/*
 * Drives the activity's web layer with the COCOS2D_MESSAGE_WEBVIEW_* messages and checks how the
 * page handles them. It covers loading, visibility, margins and frames, how links are handled with
 * and without the browser option, link commands that notify the game, and the back key.
 */
package com.zentefen.texas;

import static com.zentefen.texas.GameInstance.ZenteFenMessages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Arrays;

import nativegame.NativeGame;

import org.junit.Test;

public class Cocos2dWebLayoutTest extends GameTestBase {
	/**
	 * The GSWebView held in the activity's mWebLayout field.
	 */
	private GSWebView page() throws Exception {
		return (GSWebView) getField(getField(game, "mWebLayout"), "mWebView");
	}

	/**
	 * True when the page's WebViewClient takes over the URL instead of loading it.
	 */
	private boolean link(String url) throws Exception {
		WebView wv = page();
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	/**
	 * arg1 1 turns on the wide viewport and arg2 sends links to the browser. Recorded calls are
	 * then cleared so the asserts see only later calls.
	 */
	private void open(int browser) {
		startGame();
		post(COCOS2D_MESSAGE_WEBVIEW_REFRESH, 1, browser, "/data/help.html");
		NativeGame.clear();
	}

	@Test
	public void gameDrivesPageByMessages() throws Exception {
		open(1);
		// A bare path is loaded as a file: URL.
		assertEquals("file:/data/help.html", shadowOf(page()).getLastLoadedUrl());
		assertTrue(page().getSettings().getUseWideViewPort());
		post(COCOS2D_MESSAGE_WEBVIEW_SET_VISIBILITY, 0, 0, null);
		View layout = (View) getField(game, "mWebLayout");
		assertEquals(View.VISIBLE, layout.getVisibility());
		post(COCOS2D_MESSAGE_WEBVIEW_SET_MARGINS, 0, 0, new float[] {1, 2, 3, 4.7f});
		post(COCOS2D_MESSAGE_WEBVIEW_SET_FRAMES, 0, 0, new int[] {5, 6, 70, 80});
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) page().getLayoutParams();
		// The frames message, sent last, sets left and top to 5 and 6 and the size to 70 by 80.
		// Right and bottom keep the margins, with 4.7 cut to 4.
		assertArrayEquals(new int[] {5, 6, 3, 4, 70, 80},
				new int[] {lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin, lp.width, lp.height});
		// With the browser option on, a web link is taken over and opened in an outside activity.
		assertTrue(link("https://other.example/"));
		assertEquals("https://other.example/", shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(link("sylelor://host/"));
		idle();
		assertTrue(NativeGame.calls().isEmpty());
		assertNull(shadowOf(game).getNextStartedActivity());
		// A positive arg1 hides the layer.
		post(COCOS2D_MESSAGE_WEBVIEW_SET_VISIBILITY, 1, 0, null);
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void linkCommands() throws Exception {
		// Browser option off.
		open(0);
		// The text is URL-decoded, so '+' becomes a space.
		assertTrue(link("alert://,1,Bad+news"));
		GSWebViewTest.dialog("Bad news");
		// A bare '%' is shown as it stands.
		assertTrue(link("alert://,100%"));
		GSWebViewTest.dialog("100%");
		// %3F decodes to '?'. The positive button runs the third part as a javascript: URL.
		assertTrue(link("confirm://,Sure%3F,go()"));
		GSWebViewTest.dialog("Sure?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("javascript:go()", shadowOf(page()).getLastLoadedUrl());
		assertTrue(link("update://,") && link("open_purchase://"));
		assertTrue(link("sylelor://host/?a=b"));
		idle();
		assertEquals(Arrays.asList("NotifyWebViewGetUpdateURL", "NotifyEventOpenPurchase", "NotifyWebViewAction"), NativeGame.events());
		assertEquals("a=b", NativeGame.lastValue("NotifyWebViewAction"));
		// Two "session_status [1]" sends are recorded, numbered 0 and 1 as DataProcess numbers its
		// commands.
		assertTrue(NativeGame.calls().containsAll(Arrays.asList(
				"notifyTargetSocketResult(0session_status [1]\0)", "notifyTargetSocketResult(1session_status [1]\0)")));
		// With the browser option off, a web link stays in the page and starts no activity.
		assertFalse(link("https://page.example/"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void backKeyGoesToGameOrClosesPopup() throws Exception {
		startGame();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// By default the back key is consumed and passed to the game as onKeyUp(4).
		assertTrue(page().onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(Arrays.asList("onKeyUp(4)"), NativeGame.calls());
		// With swallowing off, the back key posts the close-popup message instead and adds no game
		// call.
		page().setSwallowKey(false);
		assertTrue(page().onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertTrue(GameInstance.getSharedInstance().getHandler().hasMessages(GSWebViewTest.CLOSE_POPUP));
		assertEquals(1, NativeGame.calls().size());
	}
}
