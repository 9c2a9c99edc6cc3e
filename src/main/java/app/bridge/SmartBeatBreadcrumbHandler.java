/*
 * Records a SmartBeat breadcrumb from the log value of an RPC map message, only when that key is
 * present.
 */
package app.bridge;

import com.smrtbeat.SmartBeat;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class SmartBeatBreadcrumbHandler implements RPC.MapListener {

    public SmartBeatBreadcrumbHandler(MainActivity activity) {
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        if (input_data.containsKey("log")) {
            SmartBeat.leaveBreadcrumbs(input_data.get("log"));
        }
    }
}
