/*
 * Answers a list request from the native RPC layer with the ids of scheduled local notifications,
 * sent back as a LocalNotificationResult event. The reply is a flat string map: command is list,
 * size is the entry count, and the entries are numbered tag_0, schedule_id_0, tag_1, schedule_id_1
 * and so on. When all is true it walks every tag in NotificationChannels.channelIds; otherwise it
 * lists only the requested tag. If the game fragment or GL view is gone, nothing is sent.
 */
package app.bridge;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.notify.LocalNotifier;
import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class ListNotificationHandler implements RPC.MapListener {
    public final MainActivity activity;

    public ListNotificationHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        int index = 0;
        String tag = input_data.get("tag");
        String all = input_data.get("all");
        HashMap<String, String> output_data;
        // Both keys are required, even when all is true. If either is missing, the reply has size
        // 0 and no entries.
        if (tag == null || all == null) {
            output_data = new HashMap();
            output_data.put("command", "list");
            output_data.put("size", String.valueOf(0));
            GameFragment fragment = MainActivity.getGameFragment(this.activity);
            if (fragment != null) {
                BaseGLView gl_view = fragment.findMainView();
                if (gl_view != null) {
                    gl_view.sendEvent("LocalNotificationResult", output_data);
                    return;
                }
                return;
            }
            return;
        }
        HashMap<String, String> output_data2 = new HashMap();
        output_data2.put("command", "list");
        Context context = this.activity.getApplicationContext();
        int index2 = 0;
        // Only the exact string true selects every tag. Any other value, such as TRUE or 1, lists
        // the single given tag.
        if (all.equals("true")) {
            // Numbering continues across tags, in the order the key set yields them. For example,
            // two ids under tag A and then one under tag B give entries 0 and 1 for A and entry 2
            // for B, with size 3. A null id list adds no entries.
            for (String tag_key : NotificationChannels.channelIds.keySet()) {
                ArrayList<Integer> schedule_id_list = LocalNotifier.listIds(context, tag_key);
                if (schedule_id_list != null) {
                    for (Integer schedule_id : schedule_id_list) {
                        output_data2.put("tag_" + String.valueOf(index2), tag_key);
                        output_data2.put("schedule_id_" + String.valueOf(index2), String.valueOf(schedule_id));
                        index2++;
                    }
                }
            }
        } else {
            ArrayList<Integer> schedule_id_list = LocalNotifier.listIds(context, tag);
            if (schedule_id_list != null) {
                index = 0;
                for (Integer schedule_id : schedule_id_list) {
                    output_data2.put("tag_" + String.valueOf(index), tag);
                    output_data2.put("schedule_id_" + String.valueOf(index), String.valueOf(schedule_id));
                    index++;
                }
            }
            // size counts the entries actually written, so it is 0 when the tag has no ids or its
            // list is null.
            output_data2.put("size", String.valueOf(index));
            GameFragment fragment = MainActivity.getGameFragment(this.activity);
            if (fragment != null) {
                BaseGLView gl_view = fragment.findMainView();
                if (gl_view != null) {
                    gl_view.sendEvent("LocalNotificationResult", output_data2);
                    return;
                }
                return;
            }
            return;
        }
        index = index2;
        output_data2.put("size", String.valueOf(index));
        GameFragment fragment = MainActivity.getGameFragment(this.activity);
        if (fragment != null) {
            BaseGLView gl_view = fragment.findMainView();
            if (gl_view != null) {
                gl_view.sendEvent("LocalNotificationResult", output_data2);
            }
        }
    }
}
