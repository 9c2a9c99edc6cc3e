/*
 * Answers each message it receives by passing the stored activity to MainActivity.doNothing.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class GetSoundVolumeHandler implements RPC.MapListener {

    public final MainActivity activity;

    public GetSoundVolumeHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> message) {
        MainActivity.doNothing(this.activity);
    }
}
