/*
 * Exercises the notification commands on the Application channel. Channel groups and channels go
 * into NotificationManager; local notifications are reserved as AlarmManager alarms, listed,
 * cancelled and finally posted when an alarm's broadcast reaches LocalNotificationReceiver. The
 * fields hold shadows of the system services, so the tests check real Android state rather than
 * app internals. The helpers build full command lines; list clears Engine.sent before asking, so
 * the awaited LocalNotificationResult answers that very query.
 */
package app.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import engine.Engine;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.mellenex.common.LocalNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * JUnit makes a new instance for each test, so these service handles are read fresh from that
     * test's application.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

    /**
     * Every channel joins group g1; tag_offset links the tag to the number added to schedule ids
     * to form notification ids.
     */
    static void channel(String tag, String id, int offset) {
        Start.deliver("Application NotificationChannelCreate tag=" + tag + " channel_id=" + id
                + " name=N description=D importance=high group_id=g1 tag_offset=" + offset + " debug=false");
    }

    /**
     * Always the same moment; month=1 is checked against Calendar month 0, so the command's months
     * count from 1.
     */
    static void reserve(String tag, int id) {
        Start.deliver("Application LocalNotificationReserve tag=" + tag + " schedule_id=" + id
                + " title=Hi body=Sub year=2030 month=1 day=2 hour=3 minute=4 second=5");
    }

    /**
     * Clearing first matters because Start.await returns the first match it finds, which would
     * otherwise be an earlier answer.
     */
    static Map<String, String> list(String args) {
        Engine.sent.clear();
        Start.deliver("Application LocalNotificationList " + args);
        return Start.await("View", "LocalNotificationResult").params;
    }

    @Test
    public void channelsCreateChangeGroupAndDelete() {
        Start.launch();
        Start.deliver("Application NotificationChannelCreateGroup group_id=g1 name=G1 description=d");
        Start.deliver("Application NotificationChannelCreateGroup group_id=g2 name=G2 description=d");
        channel("t", "c1", 1000);
        // The app ignores the incomplete command, so channel c2 is never created.
        Start.deliver("Application NotificationChannelCreate tag=u channel_id=c2 name=N"); // params missing
        assertEquals("G1", nm.getNotificationChannelGroup("g1").getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("c1").getImportance());
        assertEquals("g1", nm.getNotificationChannel("c1").getGroup());
        assertNull(nm.getNotificationChannel("c2"));

        // Moving c1 to g2 must update the existing channel's group.
        Start.deliver("Application NotificationChannelChangeGroup channel_id=c1 group_id=g2");
        assertEquals("g2", nm.getNotificationChannel("c1").getGroup());
        Start.deliver("Application NotificationChannelDelete tag=t channel_id=c1");
        assertNull(nm.getNotificationChannel("c1"));
    }

    @Test
    public void reserveListAndCancel() {
        Start.launch();
        channel("t", "c1", 1000);
        channel("u", "c2", 2000);
        // Reserving tag t, id 5 twice leaves one alarm. With 6 and 7 added and the incomplete id 8
        // dropped, three alarms result.
        reserve("t", 5);
        reserve("t", 5);
        reserve("t", 6);
        reserve("u", 7);
        Start.deliver("Application LocalNotificationReserve tag=t schedule_id=8"); // params missing
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());
        Calendar when = Calendar.getInstance();
        // Calendar months count from 0, so 0 is January; the instance keeps the current
        // milliseconds, which is why both sides are compared in whole seconds.
        when.set(2030, 0, 2, 3, 4, 5);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        assertEquals(when.getTimeInMillis() / 1000, scheduled.get(0).triggerAtTime / 1000);

        Map<String, String> t = list("tag=t all=false");
        // Answer keys are indexed from 0: tag_1 and schedule_id_1 describe the second reservation
        // of tag t.
        assertEquals(Arrays.asList("list", "2", "t", "5", "6"), Arrays.asList(t.get("command"), t.get("size"),
                t.get("tag_1"), t.get("schedule_id_0"), t.get("schedule_id_1")));
        // all=true ignores the tag and counts every reservation, here 5, 6 and 7.
        assertEquals("3", list("tag=x all=true").get("size"));
        assertEquals("0", list("all=true").get("size")); // no tag: answered empty

        // Cancelling only id 5 leaves 6 first in the list and two alarms scheduled.
        Start.deliver("Application LocalNotificationCancel tag=t schedule_id=5 tag_all=false all=false");
        assertEquals("6", list("tag=t all=false").get("schedule_id_0"));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // tag_all=true cancels every id under t, whatever schedule_id says, while u's reservation
        // stays.
        Start.deliver("Application LocalNotificationCancel tag=t schedule_id=0 tag_all=true all=false");
        assertEquals("0", list("tag=t all=false").get("size"));
        assertEquals("1", list("tag=u all=false").get("size"));
        // all=true clears every tag's reservations and alarms.
        Start.deliver("Application LocalNotificationCancel tag=t schedule_id=0 tag_all=false all=true");
        assertEquals("0", list("tag=x all=true").get("size"));
        assertEquals(0, alarms.getScheduledAlarms().size());
        reserve("w", 9); // a tag whose channel was never created: no channel
        // The alarm still carries a channel_id extra, empty because tag w has no channel.
        assertEquals("", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getStringExtra("channel_id"));
    }

    @Test
    public void alarmFiringPostsTheNotification() {
        Start.launch();
        channel("t", "c1", 1000);
        reserve("t", 5);
        new LocalNotificationReceiver().onReceive(ctx, new Intent()); // no ids: nothing posted
        assertEquals(0, shadowOf(nm).size());
        // Robolectric hands the fired alarm's broadcast to no receiver (none has a filter for it): deliver it as Android does
        new LocalNotificationReceiver().onReceive(ctx, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent());
        Notification n = shadowOf(nm).getNotification(1005); // tag_offset + schedule_id
        // The app name becomes the title, the reserved title becomes the text, and the body is the
        // second of the text lines.
        assertEquals(ctx.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Sub", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1].toString());
        assertEquals("c1", n.getChannelId());
        assertEquals(R.mipmap.notification_icon, n.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(ctx, R.color.navy), n.color);
        // Once it has fired, the reservation no longer appears in the list.
        assertEquals("0", list("tag=t all=false").get("size"));
    }
}
