/*
 * Turns each incoming Firebase message into a system notification. The title and text come from
 * the message's notification block, or failing that from the data map's title and body or message
 * keys. The whole data map is copied into an Intent, which goes with the content to
 * NotificationFactory. The result is posted under a fixed id, and the screen is woken briefly.
 */
package jp.co.mellenex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.notify.NotificationData;
import app.notify.NotificationFactory;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationData.Content opt = null;
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            // When a notification block is present, the data map is not read for the title or
            // text.
            opt = new NotificationData.Content(notification.getTitle(), notification.getBody());
        }
        else {
            // fall back to the data payload
            Map<String, String> data = message.getData();
            int count = data.size();
            // An empty data map leaves opt null, so nothing is posted.
            if (count > 0) {
                String title = data.get("title");
                String body = data.get("body");
                // Payloads may send the text under message instead of body; title stays null if
                // its key is absent.
                if (body == null)
                    body = data.get("message");
                opt = new NotificationData.Content(title, body);
            }
        }
        // Nothing is posted when no content was built or its text is null.
        if (opt != null && opt.text != null) {
            Intent receiveIntent = new Intent();
            // Every data entry is copied as a string extra, even when the title and text came from
            // the notification block.
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                receiveIntent.putExtra(entry.getKey(), entry.getValue());
            }

            Notification realNotification = NotificationFactory.buildNotification(
                    this, receiveIntent, opt);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // With the fixed id 0, each new message replaces the previous notification instead
                // of adding another.
                nm.notify(0, realNotification);
                // wake the screen for ten seconds
                long timeout = 10000L;
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // The timed acquire lets the lock go by itself after the timeout, so no
                    // release call follows.
                    pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            NotificationFactory.TAG).acquire(timeout);
                }
            }
        }
    }
}
