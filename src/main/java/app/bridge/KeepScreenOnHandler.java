/*
 * Handles an RPC map message whose "flag" entry decides whether the activity's window carries
 * FLAG_KEEP_SCREEN_ON: one value adds the flag and any other, including null, clears it. Messages
 * without "flag" leave the window unchanged.
 */
package app.bridge;

import android.view.WindowManager;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class KeepScreenOnHandler implements RPC.MapListener {
    public final MainActivity activity;

    public KeepScreenOnHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> hashMap) {
        if (hashMap.containsKey("flag")) {
            if ("false".equals(hashMap.get("flag"))) {
                this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
