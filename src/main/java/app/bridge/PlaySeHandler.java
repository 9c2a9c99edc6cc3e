/*
 * Handles a sound-effect playback message by calling MainActivity.doNothing with the stored
 * activity; the message params are never read.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

/**
 * メッセージのリスナです。
 */
public class PlaySeHandler implements RPC.MapListener {
    public final MainActivity activity;
    @Override
    public void onMessage(HashMap<String, String> params) {
        // The call receives only the activity, so nothing from the message is passed on.
        MainActivity.doNothing(activity);
    }

    /**
     *
     * @param activity アクティビティ
     */
    public PlaySeHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
