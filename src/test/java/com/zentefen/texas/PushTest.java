/*
 * Tests how ZenteFenFCMMessage turns data messages into notifications. push fills a RemoteMessage
 * from key-value pairs and hands it to a newly set-up service. Results are read from the
 * notification manager's shadow. When a notification is expected, the tests await the count; when
 * none is expected, they sleep and idle before counting. gameTaskAt sets the running tasks the
 * service sees, and a stored preference can turn notifications off entirely.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zentefen.ToolBox.R;
import com.zentefen.ToolBox.ZenteFenFCMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends GameTestBase {
	private ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** FCM hands the service a data message (key, value, ...). */
	private static void push(String... kv) {
		Map<String, String> data = new HashMap<>();
		// Arguments alternate key and value and must come in pairs, or the last key reads past the
		// end of the array.
		for (int i = 0; i < kv.length; i += 2) {
			data.put(kv[i], kv[i + 1]);
		}
		Robolectric.setupService(ZenteFenFCMMessage.class).onMessageReceived(new RemoteMessage(data));
	}

	static String pngUrl() throws Exception {
		// Writes an 8 by 8 PNG to a temp file and returns its file URI; OpenAppTest reuses it as a
		// photo path.
		File f = File.createTempFile("push", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.toURI().toString();
	}

	/** The game task as ActivityManager reports it: at the given place in the running tasks. */
	private void gameTaskAt(int place) {
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.baseActivity = other.topActivity = new ComponentName("com.other", "com.other.Main");
		ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
		ours.baseActivity = new ComponentName(game, EntryActivity.class);
		ours.topActivity = new ComponentName(game, GameActivity.class);
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(place == 0 ? Arrays.asList(ours, other) : Arrays.asList(other, ours));
	}

	@Test
	public void topicAndMessageBecomeNotification() throws Exception {
		startGame();
		FirebaseMessaging.getInstance().getSubscribedTopics().clear();
		// The topic list is cleared just before this, so after regiestTopic it must hold only this
		// one topic.
		ZenteFenFCMMessage.regiestTopic("texas_all");
		assertEquals(Arrays.asList("texas_all"), FirebaseMessaging.getInstance().getSubscribedTopics());

		push("msg", "Free chips!", "serial", "7", "notify_id", "n7", "GGLink", "https://example.com/event",
				"background_img", pngUrl());
		assertTrue(await(() -> notes().size() == 1));
		// The serial value becomes the notification id, here 7.
		Notification n = notes().getNotification(7);
		assertEquals("Free chips!", shadowOf(n).getContentText().toString());
		assertEquals(R.layout.zentefen_gcm_remoteview, n.contentView.getLayoutId());
		// GGLink makes the tap open that link with ACTION_VIEW, and notify_id travels with it as
		// GCM_NOTIFY_ID.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("https://example.com/event", tap.getDataString());
		assertEquals("n7", tap.getStringExtra("GCM_NOTIFY_ID"));

		// a blank message is dropped
		push("msg", "  ", "serial", "8");
		// Nothing is awaited here, so the test sleeps and idles to give a late post time to show
		// up before counting.
		Thread.sleep(200);
		idle();
		assertEquals(1, notes().size());
	}

	@Test
	public void notifyPreferenceAndAppOnTop() throws Exception {
		startGame();
		game.getSharedPreferences("SYLELOR_PREFERENCES", 0).edit().putBoolean("UserDefaultNotify", false).commit();
		// With UserDefaultNotify set to false this message is not posted; the preferences are then
		// cleared for the next cases.
		push("msg", "Off", "serial", "1", "GGLink", "https://example.com");
		game.getSharedPreferences("SYLELOR_PREFERENCES", 0).edit().clear().commit();

		gameTaskAt(0);
		push("msg", "On top, no link", "serial", "2");
		Thread.sleep(200);
		idle();
		// Neither serial 1 (notifications turned off) nor serial 2 (game on top, no link) produced
		// a notification.
		assertEquals(0, notes().size());

		// the game's task behind another: the tap reopens the activity on top of the game's task
		gameTaskAt(1);
		push("msg", "Behind", "serial", "3");
		assertTrue(await(() -> notes().size() == 1));
		Intent tap = shadowOf(notes().getNotification(3).contentIntent).getSavedIntent();
		// Without a link, the tap targets GameActivity and carries no notify id.
		assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
		assertNull(tap.getStringExtra("GCM_NOTIFY_ID"));
	}
}
