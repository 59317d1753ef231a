/*
 * Wraps the channel-taking Notification.Builder and NotificationChannel constructors, so callers
 * create both only behind their own Android O check, as the messaging service does.
 */
package kr.co.almevex.sponge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

public final class NotificationApi {
    private NotificationApi() {}

    public static Notification.Builder createBuilder(Context context, String channelId)
    {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance)
    {
        return new NotificationChannel(channelId, name, importance);
    }
}
