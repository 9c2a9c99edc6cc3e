/*
 * Forwards a finished HttpRequestTask's response to the game's main view as an "HTTPResult" event.
 * The event carries status code, error code and size as decimal strings plus the raw body bytes,
 * which are null after a failure. It then stores the task's cookie on the activity. The cookie is
 * stored even when no game fragment or view exists.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;

public class ResponseNotifier implements HttpRequestTask.ResultListener {
    public final HttpRequestHandler holder;
    public final HttpRequestTask task;

    public void deliverResponse(HttpResponse response) {
        GameFragment gameFragment = MainActivity.getGameFragment(holder.activity);
        if (gameFragment != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("status_code", String.valueOf(response.statusCode));
            hashMap.put("error_code", String.valueOf(response.errorCode));
            hashMap.put("size", String.valueOf(response.size));
            byte[] bArr = response.body;
            BaseGLView view = gameFragment.findMainView();
            if (view != null) {
                view.sendEventWithData("HTTPResult", hashMap, bArr);
            }
        }
        MainActivity.setLastCookie(holder.activity, this.task.cookie);
    }

    public ResponseNotifier(HttpRequestHandler holder, HttpRequestTask task) {
        this.holder = holder;
        this.task = task;
    }
}
