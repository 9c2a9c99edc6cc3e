/*
 * Handles a BGM stop message by calling MainActivity.doNothing with the stored activity; the
 * message params are never read.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

/**
 * メッセージのリスナです。
 */
public class StopBgmHandler implements RPC.MapListener {
    public final MainActivity activity;
    /**
     * メッセージを受信したときの処理です。
     *
     * @param params    ヘッダ
     */
    @Override
    public void onMessage(HashMap<String, String> params) {
        // The call receives only the activity; every key in params, whatever it carries, is left
        // unused.
        MainActivity.doNothing(activity);
    }

    /**
     * コンストラクタです。
     *
     * @param activity  アクティビティ
     */
    public StopBgmHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
