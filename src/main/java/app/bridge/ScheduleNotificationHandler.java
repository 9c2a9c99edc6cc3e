/*
 * Schedules a local notification requested by the native RPC layer. All ten fields arrive as
 * strings and every one must be present; otherwise the request is dropped and no reply is sent.
 * The numeric fields go through Integer.parseInt, so a non-numeric value throws
 * NumberFormatException. The alarm is handed to LocalNotifier with the app name as a heading, a
 * fixed icon and navy accent colour, and a channel id chosen according to the API level.
 */
package app.bridge;

import android.content.Context;
import android.os.Build;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import java.util.HashMap;

import app.notify.LocalNotifier;
import app.notify.ChannelLookup;
import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;
import androidx.core.content.ContextCompat;

public class ScheduleNotificationHandler implements RPC.MapListener {
    public final MainActivity activity;

    public ScheduleNotificationHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        String tag = input_data.get("tag");
        String schedule_id = input_data.get("schedule_id");
        String title = input_data.get("title");
        String body = input_data.get("body");
        String year = input_data.get("year");
        String month = input_data.get("month");
        String day = input_data.get("day");
        String hour = input_data.get("hour");
        String minute = input_data.get("minute");
        String second = input_data.get("second");
        if (tag != null && schedule_id != null && title != null && body != null && year != null && month != null && day != null && hour != null && minute != null && second != null) {
            Context context;
            // Notification channels only exist from API 26, so older systems pass an empty channel
            // id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context = this.activity.getApplicationContext();
                LocalNotifier.scheduleAlarm(context, tag, NotificationChannels.getChannelCode(tag), Integer.parseInt(schedule_id), "", this.activity.getString(R.string.app_name), title, body, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second), R.mipmap.notification_icon, ContextCompat.getColor(context, R.color.navy));
                return;
            }
            context = this.activity.getApplicationContext();
            // The tag selects both the numeric code, which is passed as the notification id, and
            // the channel id string from NotificationChannels.
            int id = NotificationChannels.getChannelCode(tag);
            int schedule_id_value = Integer.parseInt(schedule_id);
            String channelId = NotificationChannels.channelIds.get(tag);
            // Fall back to no channel when the channel was never created
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ChannelLookup.findChannel(context, channelId) == null) {
                channelId = "";
            }
            LocalNotifier.scheduleAlarm(context, tag, id, schedule_id_value, channelId, this.activity.getString(R.string.app_name), title, body, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second), R.mipmap.notification_icon, ContextCompat.getColor(context, R.color.navy));
        }
    }
}
