/*
 * Deletes a notification channel on an RPC map message, passing both its tag and channel_id to
 * NotificationChannels.deleteChannel with the application context.
 */
package app.bridge;

import android.content.Context;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class DeleteNotificationChannelHandler implements RPC.MapListener {
    public final MainActivity activity;

    public DeleteNotificationChannelHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        String tag = input_data.get("tag");
        String channel_id = input_data.get("channel_id");
        // Both keys are required; a message missing either does nothing.
        if (tag != null && channel_id != null) {
            Context context = this.activity.getApplicationContext();
            NotificationChannels.deleteChannel(context, tag, channel_id);
        }
    }
}
