/*
 * Firebase messaging service that turns data messages into local notifications. sendNotification
 * gives up when the stored UserDefaultNotify preference is false, when msg is blank, or when the
 * app is in front with the screen on and no link was sent. Otherwise it chooses a tap target
 * (link, the app's current top activity or its launch activity) and builds and posts the
 * notification on a background thread that may download images. On the calling thread it then
 * plays an asset sound and wakes the screen. regiestTopic subscribes to a topic and only logs the
 * result.
 */
package com.zentefen.ToolBox;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.sylelor.GSGameInstance;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ZenteFenFCMMessage extends FirebaseMessagingService
{

    /**
     * A message whose data map is empty produces nothing here, whatever notification payload it
     * carries.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData().size() > 0)
        {
            sendNotification(remoteMessage.getData());
        }
    }

    /**
     * The subscription completes asynchronously; the listener only logs success or failure and
     * never retries.
     */
    public static void regiestTopic(String topic)
    {
       FirebaseMessaging.getInstance().subscribeToTopic(topic)
          .addOnCompleteListener(new OnCompleteListener<Void>() {
            String msg;
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                 if (!task.isSuccessful())
                 {
                     msg = "message subscribed failed";
                 }
                 else
                 {
                     msg = "message subscribed";
                 }

                 GSGameInstance.Log(Log.DEBUG, TAG, "fcm su:" + msg);
              }
          });
    }
    
    private void sendNotification(Map<String, String> data)
    {
        GSGameInstance.Log(Log.DEBUG, TAG, "sendNotification data:" + data.toString());

        final Context appContext = getApplicationContext();

        // A missing UserDefaultNotify key defaults to true, so notifications show unless false has
        // been stored in SYLELOR_PREFERENCES.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("SYLELOR_PREFERENCES", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            if (!sharedPreferences.getBoolean("UserDefaultNotify", true))
            {
                return;
            }
        }
        
        final String msg_url_value = data.get(INTENT_GGLINK_EXTRA);
        final String serial = data.get(INTENT_SERIAL_EXTRA);
        final String background_image = data.get(INTENT_BACKGROUND_IMAGE_EXTRA);
        final String big_image = data.get(INTENT_BIG_IMAGE_EXTRA);
        final String icon_image = data.get(INTENT_ICON_IMAGE_EXTRA);
        final String notify_id = data.get(INTENT_NOTIFY_ID);
        final String sound = data.get(INTENT_SOUND_EXTRA);
        final String msg = data.get(INTENT_GGMESSAGE_EXTRA);
        // Vibration pattern: 0 ms delay, then 400 ms of vibration.
        final long[] vibrate = { 0, 400 };

        final String package_name = appContext.getPackageName();

        final String top_activity_class_name;

        {
            if (msg == null || msg.trim().isEmpty())
            {
                return;
            }

            // The app counts as on top only when its task is at index 0 of the running-task list.
            // className takes the top activity of the first task whose base activity belongs to
            // this package, at whatever index that task sits.
            boolean onTop = false;
            String className = null;
            try
            {
                ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
                
                if (taskList != null )
                {
                    for (int i = 0; i < taskList.size(); i++)
                    {
                        if (taskList.get(i).baseActivity.getPackageName().equals(package_name))
                        {
                            if (i == 0)
                            {
                                onTop = true;
                            }
                            className = taskList.get(i).topActivity.getClassName();
							break;                            
                        }
                    }
                }
            }
            catch (Exception e)
            {
                GSGameInstance.Log(Log.DEBUG, TAG, "Get isAppOnTop Exception: " + e.getLocalizedMessage());
            }

            // A screen that is off cancels onTop, so a foreground app on a dark screen still gets
            // the notification.
            PowerManager power_manager = (PowerManager) appContext.getSystemService(appContext.POWER_SERVICE);
            if (!power_manager.isScreenOn())
            {
                onTop = false;
            }
            
            // With the app in front and no link, the message is dropped; a link still produces a
            // notification even then.
            if (onTop && (msg_url_value == null || msg_url_value.length() == 0))
            {
                // App启动中,一般情况下可以忽略
                return;
            }
            
            top_activity_class_name = className;
        }

        ApplicationInfo appinfo = appContext.getApplicationInfo();

        // When the app label has no string resource id, the title becomes "(unknown)".
        final String app_name = appinfo.labelRes == 0 ? UNKNOWN_STRING : appContext.getString(appinfo.labelRes);

        final NotificationManager notification_manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = app_name;
            String description = "Sylelor Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Calling createNotificationChannel again with the same CHANNEL_ID keeps the stored
            // importance but can update the name, so the channel name follows the app label on
            // each message.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            channel.enableLights(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this

            notification_manager.createNotificationChannel(channel);
        }

        Intent notification_intent = null;

        // Tap target order: a link opens through ACTION_VIEW; otherwise the app's current top
        // activity is started by class name; otherwise the launch activity from the package
        // manager is used.
        if (msg_url_value != null && msg_url_value.length() > 0)
        {
            notification_intent = new Intent(Intent.ACTION_VIEW);
            notification_intent.setData(Uri.parse(msg_url_value));
        }
        else if (top_activity_class_name != null)
        {
            // Create intent with class name in AndroidManifest.xml
            notification_intent = new Intent();
            notification_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            notification_intent.setClassName(package_name, top_activity_class_name);
        }
        else
        {
            // Create intent with main activity in AndroidManifest.xml
            notification_intent = appContext.getPackageManager().getLaunchIntentForPackage(package_name);
            notification_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        // notify_id reaches the opened activity as the extra GCM_NOTIFY_ID, but only when it is
        // non-empty.
        if (notify_id != null && notify_id.length() > 0) 
        {    
            notification_intent.putExtra("GCM_NOTIFY_ID", notify_id);
        }

        final Intent pendingNotificationIntent = notification_intent;

        // Runs on its own thread because the image URLs are fetched with blocking openStream. Any
        // failure, including a download error or a non-numeric serial, is caught, and the
        // notification is still posted, without the image that failed.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int gcm_notify_id = 0;
                if (serial != null)
                {
                    // The serial becomes the notification ID, so the same serial replaces a
                    // notification already shown. A missing or non-numeric serial uses 0, so all
                    // such messages share one slot.
                    try
                    {
                        gcm_notify_id = Integer.parseInt(serial.trim());
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }

                NotificationCompat.Builder noti_builder = new NotificationCompat.Builder(appContext, CHANNEL_ID);
                try
                {
                    noti_builder.setAutoCancel(true);
                    noti_builder.setWhen(System.currentTimeMillis());
                    noti_builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    noti_builder.setVibrate(vibrate);

                    noti_builder.setContentTitle(app_name);
                    noti_builder.setContentText(msg);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // From Lollipop on, the small icon comes from the drawable resource
                        // ic_notification_default; earlier versions use the app icon.
                        noti_builder.setSmallIcon(R.drawable.ic_notification_default);
                    }
                    else
                    {
                        noti_builder.setSmallIcon(appinfo.icon);
                    }

                    noti_builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), appinfo.icon));
                    // The request code is the notification ID, so with FLAG_UPDATE_CURRENT only an
                    // equal Intent for the same ID gets its extras replaced by these.
                    noti_builder.setContentIntent(PendingIntent.getActivity(appContext, gcm_notify_id, pendingNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    
                    // The download blocks this thread until the stream ends. If it fails, the
                    // exception jumps to the catches below and skips both this style and the whole
                    // background-image view after it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        if (big_image != null && big_image.length() > 0)
                        {
                            InputStream big_image_stream = new URL(big_image).openStream();
                            Bitmap big_image_bitmap = BitmapFactory.decodeStream(big_image_stream);
                            big_image_stream.close();
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                            style.setBigContentTitle(app_name)
                                    .setSummaryText(msg)
                                    .bigLargeIcon(BitmapFactory.decodeResource(getResources(), appinfo.icon))
                                    .bigPicture(big_image_bitmap);
                            noti_builder.setStyle(style);
                        }
                    }
                    
                    // A background image switches the notification to the custom RemoteViews
                    // layout, showing title, text and the downloaded background. The icon slot
                    // shows icon_img when one is given and the app icon otherwise, so icon_img
                    // without background_img has no effect.
                    if (background_image != null && background_image.length() > 0)
                    {
                        RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.zentefen_gcm_remoteview);
                        rv.setTextViewText(R.id.zentefen_gcm_title, app_name);
                        rv.setTextViewText(R.id.zentefen_gcm_contextText, msg);
                        InputStream background_image_stream = new URL(background_image).openStream();
                        final Bitmap background_image_bitmap = BitmapFactory.decodeStream(background_image_stream);
                        background_image_stream.close();
                        // RemoteViews calls ImageView.setImageBitmap by this method name on the
                        // background view when the notification is shown.
                        rv.setBitmap(R.id.zentefen_gcm_backgroundImage, "setImageBitmap", background_image_bitmap);

                        if (icon_image != null && icon_image.length() > 0)
                        {
                            InputStream icon_image_stream = new URL(icon_image).openStream();
                            Bitmap icon_image_bitmap = BitmapFactory.decodeStream(icon_image_stream);
                            icon_image_stream.close();
                            rv.setImageViewBitmap(R.id.zentefen_gcm_icon, icon_image_bitmap);
                        }
                        else
                        {
                            rv.setImageViewResource(R.id.zentefen_gcm_icon, appinfo.icon);
                        }

                        noti_builder.setCustomContentView(rv);
                    }
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Runs even after any caught exception, so the notification is posted with
                // whatever was set before the failure; the same id replaces a notification already
                // shown.
                notification_manager.notify(gcm_notify_id, noti_builder.build());
            }
        }).start();

        // Play sound
        if (sound != null && sound.length() > 0) {
            MediaPlayer mPlayer = null;
            try
            {
                // sound is a path inside the app's assets. openFd throws IOException for a missing
                // or compressed asset; the error is printed and any created player is released.
                AssetFileDescriptor afd = appContext.getAssets().openFd(sound);
                if (afd != null)
                {
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // The player releases itself when the sound ends.
                    mPlayer.setOnCompletionListener(mp -> mp.release());
                    // prepare is synchronous, so start plays right away on this thread, usually
                    // before the background thread has posted the notification.
                    mPlayer.prepare();
                    mPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                if (mPlayer != null) mPlayer.release();
            }
        }

        // Light screen on
        try
        {
            // With the screen off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns it on, and
            // acquire(10) releases the lock by itself after 10 ms.
            PowerManager power_manager = (PowerManager) appContext.getSystemService(appContext.POWER_SERVICE);
            if (!power_manager.isScreenOn())
            {
                PowerManager.WakeLock wl = power_manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wake lock");
                wl.acquire(10);
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    private static final String TAG = "ZenteFenFCM";
    private static final String UNKNOWN_STRING = "(unknown)";
    /**
     * Every notification from this service goes through this one channel.
     */
    private static final String CHANNEL_ID = "sylelor_channel_id";

    // Intent extra params
    private static final String INTENT_GGLINK_EXTRA = "GGLink";
    private static final String INTENT_BACKGROUND_IMAGE_EXTRA = "background_img";
    private static final String INTENT_BIG_IMAGE_EXTRA = "big_img";
    private static final String INTENT_ICON_IMAGE_EXTRA = "icon_img";
    private static final String INTENT_SOUND_EXTRA = "sound";
    private static final String INTENT_GGMESSAGE_EXTRA = "msg";
    private static final String INTENT_SERIAL_EXTRA = "serial";
    private static final String INTENT_NOTIFY_ID = "notify_id";
}
