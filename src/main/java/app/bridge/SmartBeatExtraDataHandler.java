/*
 * Passes the "key" and "value" entries of an RPC map message to f0.a. Messages missing either key
 * are ignored.
 */
package app.bridge;

import com.smrtbeat.f0;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class SmartBeatExtraDataHandler implements RPC.MapListener {
    public SmartBeatExtraDataHandler(MainActivity activity) {
    }

    @Override
    public void onMessage(HashMap<String, String> hashMap) {
        // Only key presence is checked, so a key mapped to null is still forwarded as null.
        if (hashMap.containsKey("key") && hashMap.containsKey("value")) {
            String key = hashMap.get("key");
            String value = hashMap.get("value");
            f0.a(key, value);
        }
    }
}
