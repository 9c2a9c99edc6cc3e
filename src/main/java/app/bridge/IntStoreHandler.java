package app.bridge;

import java.util.HashMap;

import app.notify.EventListener;
import lib.storage.HostedService;
import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

/**
 * キーと数値を受け取るメッセージのリスナです。
 */
public class IntStoreHandler implements RPC.MapListener {

    public final MainActivity activity;
    public final EventListener store;

    @Override
    public void onMessage(HashMap<String, String> params) {

        // どちらかの項目が含まれていない場合は無視
        if (!params.containsKey("key") || !params.containsKey("value")) {
            return;
        }

        String key = params.get("key");
        int value = Integer.parseInt( params.get("value") );
        HostedService.dispatchValue(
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
    public IntStoreHandler(MainActivity activity, EventListener store) {
        super();
        this.activity = activity;
        this.store = store;
    }
}
