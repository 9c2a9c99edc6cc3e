/*
 * Creates a notification channel group from an RPC map message carrying group_id, name and
 * description, handing them with the application context to
 * NotificationChannels.createChannelGroup.
 */
package app.bridge;

import android.content.Context;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class CreateNotificationGroupHandler implements RPC.MapListener {
    public final MainActivity activity;

    public CreateNotificationGroupHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        String group_id = input_data.get("group_id");
        String name = input_data.get("name");
        String description = input_data.get("description");
        // If any of the three keys is missing, the message is ignored.
        if (group_id != null && name != null && description != null) {
            Context context = this.activity.getApplicationContext();
            NotificationChannels.createChannelGroup(context, group_id, name, description);
        }
    }
}
