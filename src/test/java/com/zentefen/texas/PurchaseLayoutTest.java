/*
 * Exercises the store layer that the game activity keeps in mPurchaseLayout. openStore posts the
 * same margin, visibility and load messages the game sends. js calls the page's zentefen
 * JavaScript interface with one JSON command and then idles the looper. Results are read from the
 * web view's last loaded URL, the calls and events NativeGame records, dialogs, and the stored
 * purchase data. The billing test uses PlayStoreHost to play the buy screen's answer back into the
 * activity.
 */
package com.zentefen.texas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.vending.billing.PlayBillingService;
import com.sylelor.GSWebViewPopupLayout;
import com.zentefen.texas.GameInstance.ZenteFenMessages;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class PurchaseLayoutTest extends GameTestBase {
	private static final String PKG = "com.sylelor.android.richtexaspoker";
	private PurchaseLayout store;
	private GSWebView page;

	/** The game opens its store as GameActivity hands the messages on: margins, shown, a URL. */
	private void openStore(String url, int backButton) throws Exception {
		startGame();
		// Waits for the payment bit to become 1, so the page URL built below carries
		// payment_bits=1.
		await(() -> GameInstance.getSharedInstance().getPaymentBit() == 1);
		store = (PurchaseLayout) getField(game, "mPurchaseLayout");
		post(ZenteFenMessages.COCOS2D_MESSAGE_PURCHASE_WEBVIEW_SET_MARGINS, 0, 0, new float[] { 10, 20, 30, 40 });
		post(ZenteFenMessages.COCOS2D_MESSAGE_PURCHASE_WEBVIEW_SET_VISIBILITY, 0, 0, null);
		// An empty URL loads the default bill page; the first int argument is the back-button
		// flag, which backOnAPageWithBackButtonClosesTheStore sets to 1.
		post(ZenteFenMessages.COCOS2D_MESSAGE_PURCHASE_HASEWEBVIEW_LOAD_BY_URL, backButton, 0, url);
		page = (GSWebView) getField(store, "mWebView");
	}

	/** The store page calls its `zentefen` interface. */
	private void js(String command) throws Exception {
		Object zentefen = shadowOf(page).getJavascriptInterface("zentefen");
		Method run = zentefen.getClass().getMethod("runOnAndroidJavaScript", String.class);
		// setAccessible lets reflection call the method even when the interface class is not
		// public.
		run.setAccessible(true);
		run.invoke(zentefen, command);
		idle();
	}

	private String loaded() {
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void storeOpensAndPageSetsMoney() throws Exception {
		NativeGame.sessionKey = "KEY";
		NativeGame.drt = "DRT";
		openStore("", 0);
		assertEquals(View.VISIBLE, store.getVisibility());
		// The default URL carries the game number, drt, the package name twice and the session
		// key, in that order.
		assertTrue(loaded(), loaded().startsWith("http://th19.gamesite.example/mobile/bill.php?game=43&drt=DRT&go2Android=" + PKG
				+ "&PSKEY=KEY&bundleID=" + PKG + "&"));
		assertTrue(loaded(), loaded().contains("&payment_bits=1&"));

		// The amount is padded with spaces and still becomes setTMoney(1500), so it is trimmed
		// before parsing.
		js("{\"cmd\":\"set_gmoney\",\"gmoney\":\" 1500 \"}");
		assertTrue(NativeGame.calls().contains("setTMoney(1500)"));
		assertTrue(NativeGame.events().contains("NotifyPurchaseRecord"));

		// Harmless mistake: an amount that is not a number is logged, the money stays.
		int calls = NativeGame.calls().size();
		js("{\"cmd\":\"set_gmoney\",\"gmoney\":\"lots\"}");
		assertEquals(calls, NativeGame.calls().size());
		assertEquals(1500, NativeGame.money);
		// Only the first DebugLog entry is read, so the failed parse must be the first entry under
		// that tag in this test.
		assertTrue(ShadowLog.getLogsForTag("DebugLog").get(0).msg.endsWith("setmoney = lots"));
	}

	@Test
	public void pageCommandsTellTheGame() throws Exception {
		openStore("", 0);
		// send_back is logged inside brackets, and a success first removes the web view and then
		// reports the success.
		js("{\"cmd\":\"finish_bill\",\"success\":1,\"send_back\":\"42 7\"}");
		assertTrue(NativeGame.calls().contains("logSendSocketString(finish_bill [42 7])"));
		assertEquals(Arrays.asList("NotifyRemovePurchaseWebView", "NotifyPurchaseSuccess"), NativeGame.events());

		js("{\"cmd\":\"finish_bill\",\"success\":0,\"reason\":\"Card declined\"}");
		assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A failure shows its reason in an alert and adds exactly one event to the two recorded
		// for the success.
		assertEquals(3, NativeGame.events().size());

		js("{\"cmd\":\"go_play\"}");
		// go_play asks for a lobby refresh with the value 2 and starts quick play.
		assertTrue(NativeGame.calls().containsAll(Arrays.asList("setNeedRefreshLobby(2)", "goQuickPlay")));
	}

	@Test
	public void pageCommandsOpenPagesAndApps() throws Exception {
		NativeGame.sessionKey = "KEY";
		openStore("", 0);
		js("{\"cmd\":\"browser\",\"url\":\"http://shop.test/list?a=1\"}");
		// The browser command appends the session key and a random value to the page's own query.
		assertTrue(loaded(), loaded().startsWith("http://shop.test/list?a=1&PSKEY=KEY&rand="));
		// GO_HOME brings back the default bill page.
		post(ZenteFenMessages.COCOS2D_MESSAGE_PURCHASE_WEBVIEW_GO_HOME, 0, 0, null);
		assertTrue(loaded(), loaded().startsWith("http://th19.gamesite.example/mobile/bill.php?game=43&"));

		js("{\"cmd\":\"smsapp\",\"body\":\"PAY 50\",\"phone\":\"5566\"}");
		Intent sms = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5566", sms.getDataString());
		assertEquals("PAY 50", sms.getStringExtra("sms_body"));

		js("{\"cmd\":\"request_drt\",\"return\":\"http://shop.test/next?\"}");
		// request_drt shows the progress dialog first and loads the return URL only after a delay;
		// 500 ms of looper time is enough for that here.
		assertTrue(((ProgressDialog) getField(store, "mProgressDialog")).isShowing());
		assertFalse(loaded().startsWith("http://shop.test/next?"));
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		// The return URL gets drt, the package, the session key and the version appended; drt is
		// expected to be empty in this test.
		assertTrue(loaded(), loaded().startsWith("http://shop.test/next?drt=&go2Android=" + PKG + "&PSKEY=KEY&bundleID=" + PKG + "&version="));

		GameInstance.getSharedInstance().savePurchaseData("signedData=x");
		js("{\"cmd\":\"del_purchase\"}");
		// del_purchase removes what savePurchaseData stored.
		assertNull(GameInstance.getSharedInstance().loadPurchaseData());
	}

	/** Back as the focused store page gets it (Robolectric's WebView hands no key on to its view). */
	private void back() {
		// The key event goes straight to the page's onKeyUp.
		page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void popupAndTeachWindowsCloseWithTheirButtonOrBack() throws Exception {
		openStore("", 0);
		WebView.WebViewTransport transport = page.new WebViewTransport();
		Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
		// Passing a WebViewTransport message to onCreateWindow acts as the page opening a new
		// window; true means the client accepted it.
		assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, created));
		// The popup is expected to be the store's last child, with the new window's view inside
		// it.
		GSWebViewPopupLayout popup = (GSWebViewPopupLayout) store.getChildAt(store.getChildCount() - 1);
		assertSame(popup, transport.getWebView().getParent());
		// Child 1 of the popup is used as its close button.
		popup.getChildAt(1).performClick();
		assertEquals(-1, store.indexOfChild(popup));

		post(ZenteFenMessages.PURCHASE_OPEN_TEACHWINDOW, 0, 0, null);
		GSWebViewPopupLayout teach = (GSWebViewPopupLayout) store.getChildAt(store.getChildCount() - 1);
		String url = shadowOf((WebView) teach.getChildAt(0)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://vn.gamesite.example/app/bill_explanation/help_index.php?game=43&PSKEY=&bundleID=" + PKG));
		// The first back closes the teach window and does not reach the game; the second back,
		// with no window open, reaches the native game as onKeyUp(4), where 4 is KEYCODE_BACK.
		back();
		assertEquals(-1, store.indexOfChild(teach));
		assertFalse(NativeGame.calls().contains("onKeyUp(4)"));
		back();
		assertTrue(NativeGame.calls().contains("onKeyUp(4)"));
	}

	@Test
	public void backOnAPageWithBackButtonClosesTheStore() throws Exception {
		openStore("http://shop.test/item?id=3", 1);
		assertEquals("http://shop.test/item?id=3", loaded());
		// With the back-button flag set to 1, the first back closes the store with one event, and
		// the second back goes to the game without adding another event.
		back();
		assertEquals(Arrays.asList("NotifyRemovePurchaseWebView"), NativeGame.events());
		back();
		assertTrue(NativeGame.calls().contains("onKeyUp(4)"));
		assertEquals(1, NativeGame.events().size());
	}

	@Test
	public void progressDialogFollowsThePageLoad() throws Exception {
		openStore("", 0);
		WebChromeClient chrome = shadowOf(page).getWebChromeClient();
		ProgressDialog progress = (ProgressDialog) getField(store, "mProgressDialog");
		// Progress below 100 shows the dialog and 100 hides it; after the store is hidden by a
		// visibility message with argument 1, further progress keeps it hidden.
		chrome.onProgressChanged(page, 40);
		assertTrue(progress.isShowing());
		chrome.onProgressChanged(page, 100);
		assertFalse(progress.isShowing());
		chrome.onProgressChanged(page, 40);
		post(ZenteFenMessages.COCOS2D_MESSAGE_PURCHASE_WEBVIEW_SET_VISIBILITY, 1, 0, null);
		chrome.onProgressChanged(page, 60);
		assertFalse(progress.isShowing());
	}
	@Test
	public void storePageBuysWithGooglePlayAtVersion100() throws Exception {
		NativeGame.purchaseVersion = 100;
		NativeGame.sessionKey = "KEY";
		openStore("", 0);
		String pay = "{\"cmd\":\"android_payment\",\"productId\":\"chips_100\",\"payload\":\"order1\","
				+ "\"ret_url\":\"http://shop.test/ok\",\"fail_url\":\"http://shop.test/fail?\",\"notify_url\":\"\"}";
		js(pay);
		// The store starts unpaid, so this answer is a cancel: the fail URL gets success=0 and a
		// message, and the game gets -1005 together with the payload.
		PlayStoreHost.answerBuyScreen(game);
		idle();
		assertTrue(loaded(), loaded().startsWith("http://shop.test/fail?success=0&msg=The+purchase+was+cancelled.&rnd="));
		assertEquals("[\"-1005\",\"order1\"]", NativeGame.lastValue("NotifyGooglePlayBillingResponseResultFail"));

		// Once paid is set, the answer succeeds and the ok URL carries the signed data, which
		// stays stored until it is consumed; the finish event is not sent yet.
		PlayBillingService.paid = true;
		js(pay);
		PlayStoreHost.answerBuyScreen(game);
		idle();
		String ok = loaded();
		assertTrue(ok, ok.startsWith("http://shop.test/ok?signedData=") && ok.contains("&PSKEY=KEY&rnd="));
		// The stored purchase data is exactly the query text after ? and up to &PSKEY.
		assertEquals(ok.substring(ok.indexOf('?') + 1, ok.indexOf("&PSKEY")), GameInstance.getSharedInstance().loadPurchaseData());
		assertFalse(NativeGame.events().contains("NotifyPurchaseFinish"));

		// The token is read from the URL after &token=, and 7 is the length of that marker.
		js("{\"cmd\":\"consume_purchase\",\"productId\":\"chips_100\",\"token\":\"" + ok.substring(ok.indexOf("&token=") + 7) + "\"}");
		// The test waits for the success event and then expects the stored purchase data to be
		// gone.
		assertTrue(await(() -> NativeGame.events().contains("NotifyPurchaseSuccess")));
		assertNull(GameInstance.getSharedInstance().loadPurchaseData());
	}
}
