/*
 * Creates a notification channel from an RPC map message whose eight string fields are all
 * required; if any is missing, nothing happens. The values go to
 * NotificationChannels.createChannel with the application context, tag_offset parsed to an int and
 * the debug value turned into a boolean.
 */
package app.bridge;

import android.content.Context;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class CreateNotificationChannelHandler implements RPC.MapListener {
    public final MainActivity activity;

    public CreateNotificationChannelHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        String tag = input_data.get("tag");
        String channel_id = input_data.get("channel_id");
        String name = input_data.get("name");
        String description = input_data.get("description");
        String importance = input_data.get("importance");
        String group_id = input_data.get("group_id");
        String tag_offset = input_data.get("tag_offset");
        String log = input_data.get("debug");
        if (tag != null && channel_id != null && name != null && description != null && importance != null && group_id != null && tag_offset != null && log != null) {
            // Only the exact string "true" turns logging on; values such as "TRUE" or "1" leave it
            // off.
            boolean log_enable = "true".equals(log);
            Context context = this.activity.getApplicationContext();
            // A non-numeric tag_offset makes Integer.parseInt throw NumberFormatException.
            NotificationChannels.createChannel(context, tag, channel_id, name, description, importance, group_id, Integer.parseInt(tag_offset), log_enable);
        }
    }
}
