package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for a compat notification builder over android.app.Notification.Builder, with the
 * members MSWRVE uses. build() gives a real Notification on the given channel.
 */
public class NotificationBuilder {
    private static final int MAX_LENGTH = 5 * 1024;

    public final Notification notification = new Notification();
    public int priority;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    private final Notification.Builder builder;
    private PictureStyle style;

    public NotificationBuilder(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    public static CharSequence limitLength(CharSequence text) {
        if (text == null || text.length() <= MAX_LENGTH) return text;
        return text.subSequence(0, MAX_LENGTH);
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(limitLength(title));
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationBuilder setSound(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public NotificationBuilder setStyle(PictureStyle style) {
        this.style = style;
        return this;
    }

    public Notification build() {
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
