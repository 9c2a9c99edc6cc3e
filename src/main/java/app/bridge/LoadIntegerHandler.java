/*
 * Handles a load message by reading an integer for the given "key" from IntegerStore under the
 * "Native" name. The listener supplied at construction is what getInt receives. Messages without a
 * key are ignored.
 */
package app.bridge;

import java.util.HashMap;

import app.storage.IntegerStoreListener;
import app.storage.IntegerStore;
import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

/**
 * キーを受け取るメッセージのリスナです。
 */
public class LoadIntegerHandler implements RPC.MapListener {

    public final MainActivity activity;
    public final IntegerStoreListener store;

    @Override
    public void onMessage(HashMap<String, String> params) {

        // キーが含まれていない場合は無視
        if (!params.containsKey("key")) {
            return;
        }

        String key = params.get("key");
        // The application context is used rather than the activity. "Native" must match the name
        // SaveIntegerHandler writes with for saved values to be found.
        IntegerStore.getInt(
                activity.getApplicationContext(),
                this.store,
                "Native",
                key);
    }

    /**
     * コンストラクタです。
     *
     * @param activity  アクティビティ
     * @param store  ストア
     */
    public LoadIntegerHandler(MainActivity activity, IntegerStoreListener store) {
        super();
        this.activity = activity;
        this.store = store;
    }
}
