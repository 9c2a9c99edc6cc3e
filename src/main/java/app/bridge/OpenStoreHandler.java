/*
 * Forwards the store_url, store_scheme_url and package_name values of an RPC map message to
 * MainActivity.openScheme.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

public class OpenStoreHandler implements RPC.MapListener {
    public final MainActivity activity;

    public OpenStoreHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        String store_uri = input_data.get("store_url");
        String store_scheme = input_data.get("store_scheme_url");
        String package_name = input_data.get("package_name");
        // No keys are checked first, so absent values reach openScheme as null.
        this.activity.openScheme(store_uri, store_scheme, package_name);
    }
}
