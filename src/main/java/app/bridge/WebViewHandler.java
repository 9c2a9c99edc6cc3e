/*
 * Handles a web-view message by passing "method", "data" and "url" to the host's openWebView,
 * provided the fragment has a host. A missing key is passed on as null.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

/**
 * リクエスト送信のメッセージのリスナです。
 */
public class WebViewHandler implements RPC.MapListener {

    public final GameFragment host;

    @Override
    public void onMessage(HashMap<String, String> params) {
        if( GameFragment.getHost(host) != null ){
            String method = params.get("method");
            // The request parameters arrive under the "data" key and are passed as openWebView's
            // second argument.
            String param = params.get("data");
            String url = params.get("url");
            GameFragment.getHost(host).openWebView(method, param, url);
        }
    }

    /**
     * 通信を行います。
     *
     * @param host 親フラグメント
     */
    public WebViewHandler(GameFragment host) {
        super();
        this.host = host;
    }
}
