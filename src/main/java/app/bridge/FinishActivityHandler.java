/*
 * Finishes the held MainActivity whenever an RPC map message arrives; the message contents are
 * never read, so any payload triggers it.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class FinishActivityHandler implements RPC.MapListener {
    public final MainActivity activity;

    public FinishActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        this.activity.finish();
    }
}
