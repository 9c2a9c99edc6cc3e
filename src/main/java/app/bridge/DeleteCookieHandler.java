/*
 * Handles a cookie-deletion message: a nonzero "size" count makes the host fragment delete its
 * cookies, and a count of zero leaves them untouched.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

public class DeleteCookieHandler implements RPC.MapListener {

    public final GameFragment host;

    @Override
    public void onMessage(HashMap<String, String> params) {
        // "size" must be present and numeric, because Integer.parseInt throws
        // NumberFormatException on null or on text like "two".
        int size = Integer.parseInt( params.get("size") );
        // 0個の場合は何もしない
        if (size == 0) {
            return;
        }

        if( GameFragment.getHost(host) != null ){
            GameFragment.getHost(host).deleteCookies();
        }
    }

    /**
     *
     * @param host 親フラグメント
     */
    public DeleteCookieHandler(GameFragment host) {
        super();
        this.host = host;
    }
}
