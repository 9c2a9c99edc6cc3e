package jp.co.mellenex.common;

import android.content.Context;

import c.d.b.k.h;

public class RemoteNotificationManager extends MyFirebaseMessagingService {
    public static final String TAG2 = "RemoteNotificationManager";
    public Context context;
    public String appKey;
    public String lastToken;

    @Override
    public void onNewToken(String value) {
        if (lastToken != null && lastToken.equals(value)) {
            return;
        }

        h.b(context, appKey, value);
        lastToken = value;
    }
}
