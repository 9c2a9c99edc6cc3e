/*
 * Cancels scheduled local-notification alarms on an RPC map message, at one of three scopes: every
 * tag in NotificationChannels.channelIds, every alarm of one tag, or a single alarm given by tag
 * and schedule_id. Each tag is turned into its channel code through
 * NotificationChannels.getChannelCode before LocalNotifier is called.
 */
package app.bridge;

import android.content.Context;

import java.util.HashMap;

import app.notify.LocalNotifier;
import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class CancelNotificationHandler implements RPC.MapListener {
    public final MainActivity activity;

    public CancelNotificationHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        String tag = input_data.get("tag");
        String schedule_id = input_data.get("schedule_id");
        String tag_all = input_data.get("tag_all");
        String all = input_data.get("all");
        // All four keys must be present, even those the chosen scope ignores, or the message is
        // dropped.
        if (tag != null && schedule_id != null && tag_all != null && all != null) {
            Context context = this.activity.getApplicationContext();
            // "all" is checked before "tag_all", and only the exact string "true" selects either
            // scope.
            if (all.equals("true")) {
                for (String tag_key : NotificationChannels.channelIds.keySet()) {
                    LocalNotifier.cancelAllAlarms(context, tag_key, NotificationChannels.getChannelCode(tag_key));
                }
            } else if (tag_all.equals("true")) {
                LocalNotifier.cancelAllAlarms(context, tag, NotificationChannels.getChannelCode(tag));
            } else {
                // A non-numeric schedule_id makes Integer.parseInt throw NumberFormatException
                // here.
                LocalNotifier.cancelAlarm(context, tag, NotificationChannels.getChannelCode(tag), Integer.parseInt(schedule_id));
            }
        }
    }
}
