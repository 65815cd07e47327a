/**
 * Stand-in for AndroidX core's NotificationCompat (not the real library): the builder and the
 * big-picture style the game uses, passed straight on to the platform Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context, String channelId) {
            // The platform Notification.Builder(Context, String) used here exists only from API
            // 26, while AndroidX's builder also runs on older releases, where it ignores the
            // channel id.
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setStyle(BigPictureStyle style) {
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        public Builder setCustomContentView(RemoteViews contentView) {
            mBuilder.setCustomContentView(contentView);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }

    public static class BigPictureStyle {
        final Notification.BigPictureStyle mStyle = new Notification.BigPictureStyle();

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            mStyle.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            mStyle.setSummaryText(text);
            return this;
        }

        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            mStyle.bigLargeIcon(icon);
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            mStyle.bigPicture(picture);
            return this;
        }
    }
}
