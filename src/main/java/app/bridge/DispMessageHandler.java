/*
 * Listener for map messages that receives the activity at construction but keeps no reference to
 * it; its handler only tests whether a message has a "title" key without a "text" key.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

/**
 * タイトルを受け取るメッセージのリスナです。
 */
public class DispMessageHandler implements RPC.MapListener {

    /**
     * メッセージを受信したときの処理です。
     *
     * @param params    ヘッダ
     */
    @Override
    public void onMessage(HashMap<String, String> params) {

        if (params.containsKey("title") && !params.containsKey("text")) {
        }
    }

    /**
     * コンストラクタです。
     *
     * @param activity  アクティビティ
     */
    public DispMessageHandler(MainActivity activity) {
        super();
    }
}
