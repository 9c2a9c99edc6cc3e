/*
 * Copies the user_id value from an RPC message into the static field com.smrtbeat.j.M. A message
 * without that key changes nothing.
 */
package app.bridge;

import android.os.Build;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class SmartBeatUserIdHandler implements RPC.MapListener {

    public SmartBeatUserIdHandler(MainActivity activity) {
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        if (input_data.containsKey("user_id")) {
            String user_id = input_data.get("user_id");
            // The same assignment runs on every API level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                com.smrtbeat.j.M = user_id;
                return;
            }
            com.smrtbeat.j.M = user_id;
        }
    }
}
