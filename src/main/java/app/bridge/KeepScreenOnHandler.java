package app.bridge;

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
            // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            if ("false".equals(hashMap.get("flag"))) {
                this.activity.getWindow().addFlags(128);
            } else {
                this.activity.getWindow().clearFlags(128);
            }
        }
    }
}
