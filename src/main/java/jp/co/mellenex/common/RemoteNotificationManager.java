/*
 * Stores each new push token reported to this service, skipping a value equal to the one this
 * instance last stored.
 */
package jp.co.mellenex.common;

import android.content.Context;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import app.storage.StringStore;

public class RemoteNotificationManager extends MyFirebaseMessagingService {
    public static final String TAG2 = "RemoteNotificationManager";
    public Context context;
    public String appKey;
    public String lastToken;

    @Override
    public void onNewToken(String value) {
        // lastToken lives only in this object, so a fresh instance writes the first token even if
        // unchanged.
        if (lastToken != null && lastToken.equals(value)) {
            return;
        }

        StringStore.writeString(this, getPackageName(), getString(R.string.device_token_key), value);
        lastToken = value;
    }
}
