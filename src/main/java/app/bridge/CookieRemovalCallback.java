package app.bridge;

import android.webkit.ValueCallback;

import util.text.LogBuilder;

public class CookieRemovalCallback implements ValueCallback {
    public CookieRemovalCallback(CookieClearTask cookieClearTask) {
    }

    @Override
    public void onReceiveValue(Object obj) {
        LogBuilder.create("removeAllCookies::onReceiveValue ").append((Boolean) obj);
    }
}
