/*
 * Creates, regroups and deletes Android notification channels and channel groups. It also keeps
 * two static maps keyed by a caller-chosen id: one holds the platform channel id and the other
 * holds an integer code. Every method that touches the platform returns at once below Android 8.0
 * (API 26), where channels don't exist, so on those versions createChannel never fills the maps.
 * createChannel records an id, deleteChannel forgets it, and getChannelCode reads the code back.
 */
package app.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import java.util.HashMap;

import app.notify.ChannelLookup;

public class NotificationChannels {

    /**
     * Both maps use the same keys; calling createChannel again with the same id overwrites both
     * entries.
     */
    public static HashMap<String, String> channelIds = new HashMap<>();
    public static HashMap<String, Integer> channelCodes = new HashMap<>();

    public  static void setChannelGroup(Context context, String channelId, String newGroupId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Nothing changes when no channel with this id exists.
        NotificationChannel channel = ChannelLookup.findChannel(context, channelId);

        if (channel != null) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null) {
                channel.setGroup(newGroupId);

                // The channel is deleted and then created again from the fetched object, so it is
                // registered under the same id with the new group set.
                manager.deleteNotificationChannel(channelId);
                manager.createNotificationChannel(channel);
            }
        }
    }

    public static void deleteChannel(Context context, String id, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = ChannelLookup.findChannel(context, channelId);

        if (channel != null) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null) {
                manager.deleteNotificationChannel(channelId);
            }
        }

        // An empty id skips the map cleanup; the maps are cleared even when the platform channel
        // was not found, but only on API 26 and above.
        if (!id.isEmpty()) {
            channelIds.remove(id);
            channelCodes.remove(id);
        }
    }

    public static void createChannel(
        Context context,
        String id,
        String channelId, String name, String description,
        String importanceStr, String groupId, int code, boolean lightsFlag
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // An unrecognised string such as "urgent" leaves IMPORTANCE_DEFAULT; a null string throws
        // NullPointerException, as any switch on a null String does.
        switch(importanceStr) {
            case "high":
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            case "default":
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            case "low":
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case "min":
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
        }

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);

            channel.enableLights(false);
            channel.enableVibration(true);
            channel.setDescription(description);
            channel.setGroup(groupId);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            channel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build()
            );

            channel.setShowBadge(true);

            manager.createNotificationChannel(channel);
        }

        // The ids are recorded even when the NotificationManager was unavailable, so a code can be
        // returned for a channel that was never created.
        channelIds.put(id, channelId);
        channelCodes.put(id, code);
    }

    public static void createChannelGroup(
        Context context, String groupId, String name, String description
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            NotificationChannelGroup group = new NotificationChannelGroup(groupId, name);
            // NotificationChannelGroup.setDescription exists only from API 28, so on API 26 and 27
            // the group is created without a description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                group.setDescription(description);
            }

            manager.createNotificationChannelGroup(group);
        }
    }

    /**
     * Returns 0 for an unknown id, so a stored code of 0 can't be told apart from a missing entry.
     */
    public static int getChannelCode(String id) {
        Integer result = channelCodes.get(id);

        if (result != null) {
            return result;
        }
        return 0;
    }
}
