/*
 * Checks push handling in three parts. RemoteNotificationManager turns a received RemoteMessage
 * into a posted notification. A new token is held and sent as RegisteredDeviceToken at the next
 * start. RegistrationIntentService announces completion by local broadcast. The push helper reads
 * notification id 0 and then cancels all notifications, so each call sees only what its own
 * message posted.
 */
package app.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import engine.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.mellenex.abyss.RegistrationIntentService;
import jp.co.mellenex.common.RemoteNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    Context ctx = RuntimeEnvironment.getApplication();
    NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    ShadowNotificationManager nm = shadowOf(manager);

    /**
     * data is read as key, value pairs; the result is null when the message posted nothing under
     * id 0.
     */
    Notification push(RemoteNotificationManager service, RemoteMessage.Notification payload, String... data) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < data.length; i += 2)
            map.put(data[i], data[i + 1]);
        service.onMessageReceived(new RemoteMessage(payload, map));
        Notification n = nm.getNotification(0);
        // Cancelling here makes the next push start from an empty manager, so null really means
        // nothing was posted.
        manager.cancelAll();
        return n;
    }

    @Test
    public void pushMessagesArePosted() {
        Start.launch();
        RemoteNotificationManager service = Robolectric.setupService(RemoteNotificationManager.class);
        // The payload gives title and text, and the data pair k=v comes back as an extra of the
        // content intent.
        Notification n = push(service, new RemoteMessage.Notification("T", "B"), "k", "v");
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("v", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("k"));

        // Without a payload, the data keys title and message supply the title and text.
        n = push(service, null, "title", "T2", "message", "M2");
        assertEquals("T2", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("M2", n.extras.getString(Notification.EXTRA_TEXT));
        // Neither an empty message nor a payload without a body posts anything.
        assertNull(push(service, null));
        assertNull(push(service, new RemoteMessage.Notification("T", null)));
    }

    @Test
    public void newTokenIsSentAtTheNextStart() {
        Start.launch();
        assertTrue(Engine.sent("Application", "RegisteredDeviceToken").isEmpty());
        Robolectric.setupService(RemoteNotificationManager.class).onNewToken("tok1");
        // The second launch clears Engine.sent and then sends the token stored by onNewToken.
        Start.launch();
        assertEquals("tok1", Start.await("Application", "RegisteredDeviceToken").params.get("token"));
    }

    @Test
    public void registrationBroadcastsCompletion() {
        List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("get_token_complete"));
        // onHandleIntent is called directly on the created service; settle then lets the main
        // looper deliver the local broadcast.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());
        Start.settle(20);
        assertEquals("[get_token_complete]", got.toString());
    }
}
