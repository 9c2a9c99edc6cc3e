/*
 * Handles a save message by storing an integer "value" under "key" in IntegerStore, using the
 * "Native" name. A message missing either key is ignored.
 */
package app.bridge;

import java.util.HashMap;

import app.storage.IntegerStoreListener;
import app.storage.IntegerStore;
import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

/**
 * キーと数値を受け取るメッセージのリスナです。
 */
public class SaveIntegerHandler implements RPC.MapListener {

    public final MainActivity activity;
    public final IntegerStoreListener store;

    @Override
    public void onMessage(HashMap<String, String> params) {

        // どちらかの項目が含まれていない場合は無視
        if (!params.containsKey("key") || !params.containsKey("value")) {
            return;
        }

        String key = params.get("key");
        // The value must parse as an int. "1.5", "" or "3000000000", which is beyond int range,
        // make parseInt throw NumberFormatException.
        int value = Integer.parseInt( params.get("value") );
        // Application context, the construction-time listener and the same "Native" name that
        // LoadIntegerHandler reads from are passed on with the key and value.
        IntegerStore.putInt(
                activity.getApplicationContext(),
                this.store,
                "Native",
                key,
                value);
    }

    /**
     * コンストラクタです。
     *
     * @param activity  アクティビティ
     * @param store  ストア
     */
    public SaveIntegerHandler(MainActivity activity, IntegerStoreListener store) {
        super();
        this.activity = activity;
        this.store = store;
    }
}
