package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

/**
 * アプリ起動のメッセージのリスナです。
 */
public class LaunchAppHandler implements RPC.MapListener {

    public final GameFragment host;

    @Override
    public void onMessage(HashMap<String, String> params) {
        if( GameFragment.getHost(host) != null ){
            String scheme_type = params.get("url");
            String url = params.get("scheme_url");
            String pkgName = params.get("package_name");
            GameFragment.getHost(host).openScheme(scheme_type,url,pkgName);
        }
    }

    /**
     *
     * @param host 親フラグメント
     */
    public LaunchAppHandler(GameFragment host) {
        super();
        this.host = host;
    }
}
