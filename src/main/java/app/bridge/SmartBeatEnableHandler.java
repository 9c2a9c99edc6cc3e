/*
 * Switches SmartBeat reporting on or off from the enable value of an RPC map message, calling
 * SmartBeat.enable or SmartBeat.disable only when the requested state differs from now_state.
 */
package app.bridge;

import com.smrtbeat.SmartBeat;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class SmartBeatEnableHandler implements RPC.MapListener {

    public SmartBeatEnableHandler(MainActivity activity) {
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        if (input_data.containsKey("enable")) {
            // Only the exact string "true" requests enabling; any other value, including null,
            // requests disabling.
            boolean next_state = "true".equals(input_data.get("enable"));
            boolean now_state = !com.smrtbeat.j.e0;
            if (next_state != now_state) {
                if (next_state) {
                    SmartBeat.enable();
                } else {
                    SmartBeat.disable();
                }
            }
        }
    }
}
