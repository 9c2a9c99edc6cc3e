package jp.co.mellenex.abyss;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import b.j.a.b_2;

import c.d.a.b.h.a_2;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        try {
            a_2.a(this, null);
        } catch (Exception e) {
            // failures are ignored; completion is broadcast either way
        }
        // Broadcast that token registration has finished.
        Intent registrationComplete = new Intent("get_token_complete");
        b_2.a(this).a(registrationComplete);
    }
}
