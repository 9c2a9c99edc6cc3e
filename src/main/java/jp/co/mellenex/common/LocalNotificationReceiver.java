/*
 * Posts a local notification when a scheduled broadcast arrives. It reads the schedule data from
 * the intent extras, drops that schedule's alarm entry through LocalNotifier, and shows an
 * auto-cancelling, high-priority notification whose tap opens contentActivityClass.
 */
package jp.co.mellenex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.notify.LocalNotifier;

public class LocalNotificationReceiver extends BroadcastReceiver {
    public static final String TAG = "LocalNotificationReceiver";
    /**
     * Activity opened when the notification is tapped; while it is null every broadcast is
     * ignored.
     */
    public static Class<?> contentActivityClass;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (contentActivityClass == null) {
            return;
        }
        String tag = intent.getStringExtra("tag");
        int tagOffset = intent.getIntExtra("tag_offset", -1);
        int scheduleId = intent.getIntExtra("schedule_id", -1);
        String channelId = intent.getStringExtra("channel_id");
        String titleText = intent.getStringExtra("title_text");
        String bodyText = intent.getStringExtra("body_text");
        String bodySubText = intent.getStringExtra("body_sub_text");
        int iconId = intent.getIntExtra("icon_id", 0);
        int colorId = intent.getIntExtra("color_id", 0);
        // -1 is the default for an absent extra, so a broadcast missing either id is dropped
        // before any alarm bookkeeping.
        if (tagOffset == -1 || scheduleId == -1) {
            return;
        }

        LocalNotifier.removeAlarmId(context, tag, scheduleId);
        // Offsetting by tagOffset keeps ids from different tags apart, e.g. tagOffset 1000 and
        // scheduleId 7 give 1007. That id is both the PendingIntent request code and the notify
        // id, so a later notification with the same id replaces the shown one.
        int notificationId = tagOffset + scheduleId;

        PendingIntent contentIntent = PendingIntent.getActivity(
                context, notificationId, new Intent(context, contentActivityClass), 0);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(iconId);
        builder.setAutoCancel(true);
        builder.setContentTitle(titleText);
        builder.setContentText(bodyText);
        builder.setContentIntent(contentIntent);
        builder.setColor(colorId);
        builder.setSound(soundUri);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setDefaults(Notification.DEFAULT_LIGHTS |
                Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // The expanded view shows body and sub-text as two lines under the title; the collapsed
        // view shows only bodyText.
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        inbox.addLine(bodyText);
        inbox.addLine(bodySubText);
        inbox.setBigContentTitle(titleText);

        builder.setStyle(inbox);
        nm.notify(notificationId, builder.build());
    }
}
