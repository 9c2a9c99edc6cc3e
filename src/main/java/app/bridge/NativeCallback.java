package app.bridge;

/**
 * Native画面等に、外部から通知するインターフェースです
 */
public interface NativeCallback {
    /**
     * メッセージを送ります
     * @param method HTTPメソッド
     * @param param パラメータ
     * @param url URL
     */
    void sendRequest(String method, String param, String url);

    /**
     * 入力状態を更新します
     * @param isInput 入力状態か否か
     * @param sharedString 共有文字列
     */
    void setInputState(boolean isInput, String sharedString);

    /**
     * ブラウザ等を起動します
     * @param type 起動タイプ
     * @param url URL
     * @param pkgName パッケージ名
     */
    void openScheme(String type, String url, String pkgName);

    /**
     * 画面を更新します
     */
    void refreshView();
}
