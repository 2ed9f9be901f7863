package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

/**
 * Stand-in for AndroidX's NotificationCompat: a builder over android.app.Notification.Builder
 * and the big-picture style, with the members MSWRVE uses.
 */
public class NotificationCompat {
    /**
     * build() gives a real Notification on the given channel.
     */
    public static class Builder {
        private static final int MAX_LENGTH = 5 * 1024;

        public final Notification notification = new Notification();
        public int priority;
        public CharSequence contentText;
        public PendingIntent contentIntent;
        private final Notification.Builder builder;
        private BigPictureStyle style;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public static CharSequence limitLength(CharSequence text) {
            if (text == null || text.length() <= MAX_LENGTH) return text;
            return text.subSequence(0, MAX_LENGTH);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(limitLength(title));
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setStyle(BigPictureStyle style) {
            this.style = style;
            return this;
        }

        public Notification build() {
            // Small icon, time, priority, text and intent come from the public fields rather than
            // from setters, and contentText is passed on without the 5 * 1024 cut that
            // NotificationCompat applies to the text it is given.
            builder.setSmallIcon(notification.icon)
                    .setWhen(notification.when)
                    .setPriority(priority)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent);
            if (style != null && style.picture != null) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture((Bitmap) style.picture.mObj1));
            }
            return builder.build();
        }
    }

    /**
     * The picture shown when the notification is expanded.
     */
    public static class BigPictureStyle {
        public IconCompat picture;
    }
}
