package app.bridge;

import android.webkit.ValueCallback;

import app.util.LogBuilder;

public class CookieRemovalCallback implements ValueCallback {
    public CookieRemovalCallback(CookieClearTask cookieClearTask) {
    }

    @Override
    public void onReceiveValue(Object obj) {
        LogBuilder.build("removeAllCookies::onReceiveValue ", (Boolean) obj);
    }
}
