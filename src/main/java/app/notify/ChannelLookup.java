/*
 * Looks up a notification channel by id through the system NotificationManager, returning null
 * when the id is null or the service is unavailable.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class ChannelLookup {
    // 指定 ID のチャンネル (無ければ null)
    public static NotificationChannel findChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || channelId == null) {
            return null;
        }
        return manager.getNotificationChannel(channelId);
    }
}
