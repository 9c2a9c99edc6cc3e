/*
 * Handles an RPC map message that puts a notification channel into a notification group, reading
 * channel_id and group_id from the message and passing them to
 * NotificationChannels.setChannelGroup with the application context.
 */
package app.bridge;

import android.content.Context;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class AssignChannelGroupHandler implements RPC.MapListener {
    public final MainActivity activity;

    public AssignChannelGroupHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        String channel_id = input_data.get("channel_id");
        String group_id = input_data.get("group_id");
        // A message missing either key is ignored without any error.
        if (channel_id != null && group_id != null) {
            Context context = this.activity.getApplicationContext();
            NotificationChannels.setChannelGroup(context, channel_id, group_id);
        }
    }
}
