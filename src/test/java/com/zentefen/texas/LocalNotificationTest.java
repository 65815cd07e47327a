/*
 * Tests local notifications end to end. The game posts an add or remove message, or calls
 * ZenteFenLocalNotification through JNI, and an RTC_WAKEUP alarm is scheduled after the given
 * delay in seconds. When the alarm fires, the receiver builds a notification whose id is the
 * serial. The notification appears from a background thread, so the tests poll with await() until
 * it is there.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zentefen.ToolBox.ZenteFenLocalNotification;
import com.zentefen.texas.GameInstance.ZenteFenMessages;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

public class LocalNotificationTest extends GameTestBase {
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void scheduledAlarmShowsNotificationAndIsCancelled() throws Exception {
		startGame();
		long now = System.currentTimeMillis();
		// The array starts with the message and the serial; 3600 seconds puts the alarm at now
		// plus 3,600,000 ms.
		post(ZenteFenMessages.LOCAL_PUSH_NOTIFICATION_ADD, 3600, 0, new String[] {"Daily bonus", "5", "", "", ""});
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Five seconds of slack cover the time between reading now and scheduling.
		assertEquals(now + 3600_000, alarm.getTriggerAtMs(), 5000);

		// Sending the alarm's PendingIntent delivers the broadcast as the alarm itself would.
		alarm.operation.send();
		assertTrue(await(() -> notes().size() == 1));
		Notification n = notes().getNotification(5);
		assertEquals("Daily bonus", shadowOf(n).getContentText().toString());
		// The tap intent carries the serial back as GCM_NOTIFY_ID.
		assertEquals("5", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("GCM_NOTIFY_ID"));

		// Removing by serial, passed as a string, cancels the matching alarm.
		post(ZenteFenMessages.LOCAL_PUSH_NOTIFICATION_REMOVE, 0, 0, "5");
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// the game's own entry points; a serial that is no number schedules nothing
		jni(ZenteFenLocalNotification.class, "makeAlarmNotify", new String[] {"Tournament", "six", "", "", ""}, 60);
		// Serial six is no number, so nothing is scheduled; serial 6 then schedules exactly one
		// alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		jni(ZenteFenLocalNotification.class, "makeAlarmNotify", new String[] {"Tournament", "6", "", "", ""}, 60);
		assertEquals(1, alarms().getScheduledAlarms().size());
		jni(ZenteFenLocalNotification.class, "removeAlarmNotify", "6");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void sameSerialReplacesAndBigPictureWinsOverLayout() throws Exception {
		startGame();
		String png = PushTest.pngUrl();
		jni(ZenteFenLocalNotification.class, "makeAlarmNotify", new String[] {"Old", "9", "", "", ""}, 60);
		post(ZenteFenMessages.LOCAL_PUSH_NOTIFICATION_ADD, 120, 0, new String[] {"New", "9", png, png, "", png});
		// Serial 9 scheduled twice leaves one alarm, whose intent holds the later message and
		// icon.
		assertEquals(1, alarms().getScheduledAlarms().size());
		Intent fired = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("New", fired.getStringExtra("msg"));
		assertEquals(png, fired.getStringExtra("icon_img"));

		// Calling onReceive directly runs the receiver on the alarm's saved intent.
		new ZenteFenLocalNotification().onReceive(game, fired);
		assertTrue(await(() -> notes().size() == 1));
		Notification n = notes().getNotification(9);
		assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		// With a big picture set, the notification uses BigPictureStyle and has no custom content
		// view.
		assertNull(n.contentView);
	}

	@Test
	public void failedImageDownloadStillShowsNotification() throws Exception {
		startGame();
		// A file URI to a file that does not exist, so the image download fails.
		String missing = new File(System.getProperty("java.io.tmpdir"), "no-such-image.png").toURI().toString();
		post(ZenteFenMessages.LOCAL_PUSH_NOTIFICATION_ADD, 60, 0, new String[] {"Bonus", "11", "", missing, ""});
		alarms().peekNextScheduledAlarm().operation.send();
		assertTrue(await(() -> notes().size() == 1));
		// The notification still appears with its text after the failed download.
		assertEquals("Bonus", shadowOf(notes().getNotification(11)).getContentText().toString());
	}
}
