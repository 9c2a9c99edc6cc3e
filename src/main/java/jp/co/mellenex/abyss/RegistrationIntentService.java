/*
 * Requests a token on each handled intent, then always sends a local "get_token_complete"
 * broadcast, so listeners learn the attempt ended whether or not it succeeded.
 */
package jp.co.mellenex.abyss;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.TokenRequest;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    /**
     * IntentService uses the tag as its worker thread name, and onHandleIntent runs on that thread
     * rather than the main thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        try {
            TokenRequest.request(this, null);
        } catch (Exception e) {
            // failures are ignored; completion is broadcast either way
        }
        // Broadcast that token registration has finished.
        Intent registrationComplete = new Intent("get_token_complete");
        // A local broadcast reaches only receivers registered within this app's own process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
