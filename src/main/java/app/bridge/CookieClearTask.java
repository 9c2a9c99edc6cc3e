/*
 * Runnable that clears all WebView cookies, passing a callback built around this task to receive
 * completion.
 */
package app.bridge;

import android.webkit.CookieManager;

import jp.co.mellenex.abyss.MainActivity;

public class CookieClearTask implements Runnable {
    public CookieClearTask(MainActivity activity) { }
    @Override
    public void run() {
        CookieManager.getInstance().removeAllCookies(new CookieRemovalCallback(this));
    }
}
