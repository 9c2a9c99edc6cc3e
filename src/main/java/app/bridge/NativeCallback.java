package app.bridge;

/**
 * Native画面等に、外部から通知するインターフェースです
 */
public interface NativeCallback {
    /**
     * Webビューを開きます
     * @param method HTTPメソッド
     * @param param パラメータ
     * @param url URL
     */
    void openWebView(String method, String param, String url);

    /**
     * Webビューの結果を送ります
     * @param result 結果
     * @param url URL
     */
    void sendWebViewResult(boolean result, String url);

    /**
     * ブラウザ等を起動します
     * @param url URL
     * @param schemeUrl アプリがあるときに開く URL
     * @param pkgName パッケージ名
     */
    void openScheme(String url, String schemeUrl, String pkgName);

    /**
     * Cookie を削除します
     */
    void deleteCookies();
}
