/*
 * Turns a binary message into an HTTP request. The header params configure an HttpRequestTask, and
 * the byte body becomes the request payload. It fills the task with the user agent, basic-auth
 * credentials, numbered header fields, an optional PKCS#12 key from the app assets, the
 * self-signed flag and cookies. It then attaches result and cancel callbacks that refer back to
 * this handler and executes the task with one RequestParams.
 */
package app.bridge;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.RPC;

/**
 * HTTPリクエストを行うメッセージのリスナです。
 */
public class HttpRequestHandler implements RPC.BinaryListener {

    public final MainActivity activity;

    /**
     * メッセージを受信したときの処理です。
     *
     * @param params    ヘッダ
     * @param extra     ボディ
     */
    @Override
    public void handle(HashMap<String, String> params, byte[] extra) {
        // All seven keys checked here must be present, or the message is dropped silently. The p12
        // and self_signed keys are optional.
        if ( !params.containsKey("user_agent") ) {
            return;
        }
        if ( !params.containsKey("basic_auth_user") ) {
            return;
        }
        if ( !params.containsKey("basic_auth_pass") ) {
            return;
        }
        if ( !params.containsKey("header_field_size") ) {
            return;
        }
        if ( !params.containsKey("method") ) {
            return;
        }
        if ( !params.containsKey("url") ) {
            return;
        }
        if ( !params.containsKey("length") ) {
            return;
        }

        // HTTPリクエストの作成
        HttpRequestTask task = new HttpRequestTask();
        {
            task.userAgent = params.get("user_agent");
            String username = params.get("basic_auth_user");
            String password = params.get("basic_auth_pass");
            task.username = username;
            task.password = password;
            // Each of header_field_0 through header_field_(n-1) must be present, since a missing
            // entry makes the split below fail on null. A size of 0 adds no headers.
            int headerFieldSize = Integer.parseInt(params.get("header_field_size"));
            for (int i = 0; i < headerFieldSize; i++) {
                String headerFieldName = "header_field_" + String.valueOf(i);
                String fieldString = params.get(headerFieldName);
                // A limit of 2 splits only at the first colon: "Accept: text/html" gives "Accept"
                // and " text/html" with its leading space kept, and "X-A:b:c" gives "X-A" and
                // "b:c". An entry without a colon is skipped.
                String[] pair = fieldString.split(":", 2);
                if (pair.length == 2) {
                    task.headers.put(pair[0], pair[1]);
                }
            }
            // p12ファイルがある場合に設定します
            if (params.containsKey("p12_file") && params.containsKey("p12_pass")) {
                String p12File = params.get("p12_file");
                if (!p12File.isEmpty()) {
                    try {
                        // The stream is handed to the task unread. If the asset cannot be opened,
                        // the stack trace is printed and the request goes ahead without a client
                        // key.
                        InputStream assetIS = activity.getAssets().open(p12File);
                        String p12Pass = params.get("p12_pass");

                        task.keyStream = assetIS;
                        task.keyPassword = p12Pass;

                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
            // セルフ証明の場合
            if( params.containsKey("self_signed") ) {
                // Only the exact value "true" sets the flag; any other value clears it. When the
                // key is absent, the task keeps its default.
                if( "true".equals(params.get("self_signed")) ) {
                    // セルフ証明の場合も、証明書とホスト名はプラットフォームで検証する
                    task.selfSigned = true;
                } else {
                    task.selfSigned = false;
                }
            }
            // Cookies held in the store are joined with ";" from each cookie's string form. With
            // an empty store, the activity's last cookie string is used, and with no cookie
            // manager the cookie is left unset.
            if (MainActivity.getCookieManager(activity) != null) {
                if(MainActivity.getCookieManager(activity).getCookieStore().getCookies().size() > 0) {
                    task.cookie = TextUtils.join(";", MainActivity.getCookieManager(activity).getCookieStore().getCookies());
                }
                else
                {
                    task.cookie = MainActivity.getLastCookie(activity);
                }
            }
            // Both callbacks get this handler, so responses and cancellations can reach the
            // activity it holds.
            task.resultListener = new ResponseNotifier(this, task);
            task.cancelListener = new CancelHandle(this);
        }

        // 非同期でリクエスト開始
        RequestParams requestParams = new RequestParams();
        requestParams.method = params.get("method");
        requestParams.url = params.get("url");
        requestParams.bodyLength = Integer.parseInt(params.get("length"));
        // The body bytes are attached only when "length" is positive. With 0, any bytes in extra
        // are ignored and the body is null.
        if (requestParams.bodyLength > 0) {
            requestParams.body = extra;
        } else {
            requestParams.body = null;
        }
        task.execute(new RequestParams[]{requestParams});
    }

    /**
     * コンストラクタです。
     *
     * @param activity  アクティビティ
     */
    public HttpRequestHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
