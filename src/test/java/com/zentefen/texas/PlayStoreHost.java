package com.zentefen.texas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.PlayBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for Google Play billing: the Play Store app's billing service is on the phone
 * (PlayBillingService), and its buy screen answers. Test support, not a test.
 */
public class PlayStoreHost {
	static final ComponentName SERVICE = new ComponentName("com.android.vending", PlayBillingService.class.getName());

	/**
	 * Makes the billing service present and bindable, as on a phone with the Play Store app. The
	 * store starts fresh (PlayBillingService.clear()): unpaid, no products, nothing owned.
	 */
	static void install() {
		PlayBillingService.clear();
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(PlayBillingService.BIND_ACTION).setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindService(SERVICE,
				Robolectric.setupService(PlayBillingService.class).onBind(bind));
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
		shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(PlayBillingService.BIND_ACTION));
	}

	/**
	 * The buy screen the activity last started (startIntentSenderForResult) answers, and the
	 * answer reaches the activity's onActivityResult with the request code it asked with.
	 */
	static void answerBuyScreen(Activity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		int[] resultCode = new int[1];
		Intent data = PlayBillingService.answerBuyScreen(buy, resultCode);
		shadowOf(activity).callOnActivityResult(request.requestCode, resultCode[0], data);
	}
}
