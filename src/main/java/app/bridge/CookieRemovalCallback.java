/*
 * A ValueCallback that discards the value it receives and does not keep the task passed to its
 * constructor.
 */
package app.bridge;

import android.webkit.ValueCallback;

public class CookieRemovalCallback implements ValueCallback {
    public CookieRemovalCallback(CookieClearTask cookieClearTask) {
    }

    @Override
    public void onReceiveValue(Object obj) {
    }
}
