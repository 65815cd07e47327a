/*
 * Shows a local notification when an alarm broadcast scheduled by makeAlarmNotify arrives, and
 * removeAlarmNotify cancels such alarms. On receipt it stops if the user option in shared
 * preferences is off or the message is blank, and also when the app's task is frontmost with the
 * screen on, unless a link is given. Otherwise it creates the channel, picks what a tap opens, and
 * builds and posts the notification on a new thread so image downloads do not block the receiver,
 * while the receiver thread plays an optional asset sound and briefly wakes the screen. The
 * numeric serial ties together the alarm's request code, the notification id and the tap's request
 * code.
 */
package com.zentefen.ToolBox;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sylelor.GSGameInstance;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

public class ZenteFenLocalNotification extends BroadcastReceiver {
	/**
	 * Extra keys written by makeAlarmNotify and read in onReceive; both sides rely on the same
	 * names.
	 */
	private static final String INTENT_GGMESSAGE_EXTRA = "msg";
	private static final String INTENT_BACKGROUND_IMAGE_EXTRA = "background_img";
	private static final String INTENT_BIG_IMAGE_EXTRA = "big_img";
	private static final String INTENT_ICON_IMAGE_EXTRA = "icon_img";
	private static final String INTENT_GGLINK_EXTRA = "GGLink";
	private static final String INTENT_SOUND_EXTRA = "sound";
	private static final String INTENT_NOTIFY_ID = "notify_id";
	private static final String INTENT_SERIAL_EXTRA = "serial";
	
	/**
	 * Notification title used when the application has no label resource.
	 */
	private static final String UNKNOWN_STRING = "(unknown)";
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		// have to check notification settings
		{
			SharedPreferences pref = context.getSharedPreferences("SYLELOR_PREFERENCES", Context.MODE_PRIVATE);
			boolean userNotifyOption = true;
			if (null != pref)
			{
				// An unset option counts as on, so notifications are shown until the user turns
				// them off.
				userNotifyOption = pref.getBoolean("UserDefaultNotify", true);
			}
			
			if (false == userNotifyOption)
			{
				return;
			}
		}

		// set vibration
		final long vibration[] = {
			0,
			400
		};

		String alinkURL = intent.getStringExtra(INTENT_GGLINK_EXTRA);
		final String message = intent.getStringExtra(INTENT_GGMESSAGE_EXTRA);
		String serial = intent.getStringExtra(INTENT_SERIAL_EXTRA);
		String background_img = intent.getStringExtra(INTENT_BACKGROUND_IMAGE_EXTRA);
		String big_img = intent.getStringExtra(INTENT_BIG_IMAGE_EXTRA);
		String icon_img = intent.getStringExtra(INTENT_ICON_IMAGE_EXTRA);
		String notify_id = intent.getStringExtra(INTENT_NOTIFY_ID);
		String soundId = intent.getStringExtra(INTENT_SOUND_EXTRA);
		String packageName = context.getPackageName();
		String className = null;

		// With no message nothing happens at all: no notification, sound or wake-up.
		if (null == message || message.trim().isEmpty())
			return;
		
		boolean foreground = false;
		
		// check the current running state
		// if true, Do not launch a notification
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			// The first task whose base activity belongs to this package decides: it counts as
			// foreground only at index 0, and its top activity class is kept as the tap target
			// even when the task is in the background.
			List<ActivityManager.RunningTaskInfo> taskInfo = am
					.getRunningTasks(Integer.MAX_VALUE);
			if (null != taskInfo) {
				for (int i = 0; i < taskInfo.size(); i++) {
					ActivityManager.RunningTaskInfo ti = taskInfo.get(i);
					ComponentName cn = ti.baseActivity;

					if (cn.getPackageName().equals(packageName)) {
						foreground = (0 == i);
						try {
							ComponentName topActivityClass = ti.topActivity;
							className = topActivityClass.getClassName();
						} catch (Exception e2) {
							className = null;
						}
						break;
					}
				}
			}
		} catch (Exception e1) {
			// if permission get error, notify
			foreground = false;
		}
		
		// check screen state
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A screen that is off counts as not foreground, so the notification is still posted.
		foreground &= pm.isScreenOn();

		// when the current foreground is not game app, or need to open browser
		if (!foreground || (null != alinkURL && 0 < alinkURL.length())) {

			// Reached when the app is not in front, or whenever a link is given, so a link is
			// shown even over the running app.
			ApplicationInfo appInfo = context.getApplicationInfo();
			// labelRes of 0 means the label is not a resource, and the placeholder is used.
			String appName = 0 == appInfo.labelRes ? UNKNOWN_STRING
					: context.getString(appInfo.labelRes);
				
			// Lollipop and later use the dedicated notification drawable; older versions use the
			// app icon.
			final int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_default : appInfo.icon;

			// call notification
			final NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

				/*
				NotificationManager.IMPORTANCE_HIGH -> default ON with heads-up notification sounds and pops up on screen.
				NotificationManager.IMPORTANCE_DEFAULT -> default ON
				NotificationManager.IMPORTANCE_LOW ->default ON
				NotificationManager.IMPORTANCE_NONE -> default OFF
				*/
				
				String CHANNEL_ID = "sylelor_channel_id";// The id of the channel.
				CharSequence name = appName;// The user-visible name of the channel.
				String description = "Sylelor Notification";// The user-visible description of the channel.
				
				int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;

				android.app.NotificationChannel mChannel = new android.app.NotificationChannel(CHANNEL_ID, name, importance);

				// Configure the notification channel.
				mChannel.setDescription(description);
				mChannel.enableVibration(true);
				mChannel.enableLights(true);

				// The builder below posts to this same channel id, so the two strings must stay
				// equal.
				mNotificationManager.createNotificationChannel(mChannel);
			}

			// if a url is assigned, callback
			Intent url_intent = null;
			{
				// A tap opens the link if one is given, else the activity found on top of the
				// app's task, else the app's launch intent.
				if (null != alinkURL && 0 < alinkURL.length()) {
					url_intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(alinkURL);
					url_intent.setData(content_url);
				} else if (null != className) {
					url_intent = new Intent();
					url_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					url_intent.setClassName(packageName, className);
				} else {
					url_intent = context.getPackageManager()
							.getLaunchIntentForPackage(packageName);
					url_intent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}
			
			// Passes the notification id on to whichever activity the tap opens.
			if(notify_id != null && notify_id.length()>0)
			{
				url_intent.putExtra("GCM_NOTIFY_ID", notify_id);
			}

			// Final copies so the anonymous Runnable below can capture them.
			final String bigImgURL = big_img;
			final String iconImgURL = icon_img;
			final String backgroundImgURL = background_img;
			final Intent notificationIntent = url_intent;
			
			final Context me = context;
			
			// images are downloaded off the receiver thread
			Runnable runnable = new Runnable() {
				public void run() {
					// the serial is the notification's id and its tap's request code; one that is no number uses 0
					int id = 0;
					try {
						// A null serial gives 0 without an exception; " 12 " is trimmed and gives
						// 12.
						id = null != serial ? Integer.parseInt(serial.trim()) : 0;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(me, "sylelor_channel_id");
					try {
						mBuilder.setAutoCancel(true);
						mBuilder.setWhen(System.currentTimeMillis());
						mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
						// Pattern of 0 ms delay then 400 ms vibration.
						mBuilder.setVibrate(vibration);
						mBuilder.setContentTitle(appName);
						mBuilder.setContentText(message);
						mBuilder.setSmallIcon(icon);
						mBuilder.setLargeIcon(BitmapFactory.decodeResource(me.getResources(), appInfo.icon));
						// With the same request code and FLAG_UPDATE_CURRENT, a later notification
						// with the same serial replaces this one and updates its tap intent's
						// extras.
						mBuilder.setContentIntent(PendingIntent.getActivity(
								me, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

						// When both images are given, the big picture wins on Jelly Bean and
						// later; the background layout is used only without a big image or on
						// older versions.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && null != bigImgURL && 0 < bigImgURL.length()) {

							URL url = new URL(bigImgURL);

							// Downloads run on this worker thread and block until the image is
							// read.
							InputStream in = url.openStream();
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							in.close();

							NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
							style.setBigContentTitle(appName).setSummaryText(message)
									.bigLargeIcon(BitmapFactory.decodeResource(me.getResources(), appInfo.icon))
									.bigPicture(bitmap);

							mBuilder.setStyle(style);
						} else if (null != backgroundImgURL && 0 < backgroundImgURL.length()) {
							RemoteViews contentView = new RemoteViews(me.getPackageName(),
									R.layout.zentefen_gcm_remoteview);
							contentView.setTextViewText(R.id.zentefen_gcm_title, appName);
							contentView.setTextViewText(R.id.zentefen_gcm_contextText, message);

							URL bgImgURL = new URL(backgroundImgURL);
							InputStream bgIn = bgImgURL.openStream();
							Bitmap bgImgBitmap = BitmapFactory.decodeStream(bgIn);
							bgIn.close();
							
							// Calls setImageBitmap on the background view through the remote
							// view's reflection setter.
							contentView.setBitmap(R.id.zentefen_gcm_backgroundImage, "setImageBitmap", bgImgBitmap);

							// Without an icon URL the app's own icon fills the icon view.
							if (null != iconImgURL && 0 < iconImgURL.length()) {
								URL iconImgURL1 = new URL(iconImgURL);
								InputStream iconIn = iconImgURL1.openStream();
								Bitmap iconImgBitmap = BitmapFactory.decodeStream(iconIn);
								iconIn.close();
								contentView.setImageViewBitmap(R.id.zentefen_gcm_icon, iconImgBitmap);
							} else {
								contentView.setImageViewResource(R.id.zentefen_gcm_icon, appInfo.icon);
							}

							mBuilder.setCustomContentView(contentView);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// an image that fails to download is left out; the notification is still shown
					mNotificationManager.notify(id, mBuilder.build());
				}
			};
			
			(new Thread(runnable)).start();
			
			if(soundId != null && soundId.length() > 0)
			{
				MediaPlayer mediaPlayer = new MediaPlayer();
				try
				{
					// The sound extra is a path inside the app's assets; openFd needs that asset
					// stored uncompressed.
					final AssetFileDescriptor fd = context.getAssets().openFd(soundId);
					if (null != fd) {
						mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
						// The player keeps its own reference after setDataSource, so the
						// descriptor can be closed here.
						fd.close();
						mediaPlayer.setOnCompletionListener(mp -> mp.release());
						// prepare is synchronous on the receiver thread; the completion listener
						// releases the player once playback ends.
						mediaPlayer.prepare();
						mediaPlayer.start();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					mediaPlayer.release();
				}
			}
			
			/*
			WakeLock
				PowerManager.PARTIAL_WAKE_LOCK
				PowerManager.SCREEN_DIM_WAKE_LOCK
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				PowerManager.FULL_WAKE_LOCK
			*/
			
			try
			{
		        // Screen state is read again after the sound starts; the wake lock is taken only
		        // when the screen is off.
		        if(!pm.isScreenOn())
		        {	
		            // turn the screen on briefly
		            PowerManager.WakeLock wakeLock = pm.newWakeLock(
		            		(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), // flag
		            		"Wake lock");
		            
		            // ACQUIRE_CAUSES_WAKEUP turns the screen on, and the lock releases itself
		            // after 10 ms.
		            wakeLock.acquire(10); // timeout in milliseconds
		        }
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		} 
	}
	
	static public void removeAlarmNotify(String serial)
	{
		// Needs the shared game instance to already hold a context.
		Context context = GSGameInstance.getSharedInstance().getContext();
		
		AlarmManager alarmManger = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// An empty serial does nothing; a serial that is not a number throws NumberFormatException
		// to the caller.
		if (0 < serial.length())
		{
			
			// Alarm matching compares the intent's component and the request code, not its extras,
			// so this rebuilt intent cancels the alarm set with the same serial.
			Intent intent = new Intent(context, ZenteFenLocalNotification.class);
			
			intent.putExtra(INTENT_SERIAL_EXTRA, serial);
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(serial), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			alarmManger.cancel(pendingIntent);
		}
	}
	
	static public void makeAlarmNotify(Object msgs, int delay)
	{
		try {
			Context context = GSGameInstance.getSharedInstance().getContext();
			AlarmManager alarmManger = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Expects at least five strings: message, numeric serial, background image URL, big
			// image URL and sound asset path, with an optional icon URL sixth.
			String msg[] = (String[])msgs;
			Calendar calendar = Calendar.getInstance();
			// delay is in seconds from now, so 3600 fires one hour later.
			calendar.add(Calendar.SECOND, delay);
			
			Intent intent = new Intent(context, ZenteFenLocalNotification.class);
			
			intent.putExtra(INTENT_GGMESSAGE_EXTRA, msg[0]);
			intent.putExtra(INTENT_SERIAL_EXTRA, msg[1]);
			// The serial doubles as the notification id the tap intent carries.
			intent.putExtra(INTENT_NOTIFY_ID, msg[1]);
			intent.putExtra(INTENT_BACKGROUND_IMAGE_EXTRA, msg[2]);
			intent.putExtra(INTENT_BIG_IMAGE_EXTRA, msg[3]);
			intent.putExtra(INTENT_SOUND_EXTRA, msg[4]);
			// Alarms set here carry no link, so their tap opens the app, not a URL.
			if(msg.length > 5)
				intent.putExtra(INTENT_ICON_IMAGE_EXTRA, msg[5]);
			
			// The same serial gives the same PendingIntent, so scheduling it again replaces the
			// earlier alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(msg[1]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
			alarmManger.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		} catch (Exception e) {
			// A wrong argument type, a short array or a non-numeric serial is logged at debug
			// level and nothing is scheduled.
			GSGameInstance.Log(Log.DEBUG, "ZenteFenLocalNotification", "makeAlarmNotify error:"+e.getLocalizedMessage());
		}
		
	}
}
