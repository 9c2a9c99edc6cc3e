/*
 * Handles an app-launch message by passing "url", "scheme_url" and "package_name" to the host's
 * openScheme, provided the fragment has a host. A missing key is passed on as null.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

/**
 * アプリ起動のメッセージのリスナです。
 */
public class WebBrowseHandler implements RPC.MapListener {

    public final GameFragment host;

    @Override
    public void onMessage(HashMap<String, String> params) {
        if( GameFragment.getHost(host) != null ){
            // All three values are read only when a host exists.
            String url = params.get("url");
            String scheme_url = params.get("scheme_url");
            String pkgName = params.get("package_name");
            GameFragment.getHost(host).openScheme(url,scheme_url,pkgName);
        }
    }

    /**
     *
     * @param host 親フラグメント
     */
    public WebBrowseHandler(GameFragment host) {
        super();
        this.host = host;
    }
}
