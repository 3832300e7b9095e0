/*
 * Registers the launcher's notification channels on Android 8.0 (API 26) and later: a
 * high-importance general channel, a low-importance app-locker channel with no badge that stays
 * hidden on a secure lock screen, and a default-importance "Tme" channel labelled with the app
 * name. It compares channel ids against the channels that already exist and creates only the
 * missing ones, so repeated calls are harmless.
 */
package com.android.launcher3.dramerio.utilities;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.selteno.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * TargetApi only silences lint warnings; the SDK check inside createNotificationChannels is what
 * keeps channel APIs from running on older devices.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannels {

    public static void createNotificationChannels(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26+
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Existing channels are fetched once and matched by id only, so a channel that
                // already exists keeps its stored name, description and importance; they are not
                // refreshed from resources.
                List<NotificationChannel> actualChannels = notificationManager.getNotificationChannels();
                List<NotificationChannel> itemsChannels = new ArrayList<>();
                itemsChannels.add(buildGeneralChannel(context));
                itemsChannels.add(buildAppLockerChannel(context));
                itemsChannels.add(buildThemeChannel(context));
                for (NotificationChannel channel: itemsChannels) {
                    boolean channelAlreadyCreated = false;
                    for (NotificationChannel actualChannel : actualChannels) {
                        if (channel.getId().equals(actualChannel.getId())) {
                            channelAlreadyCreated = true;
                            break;
                        }
                    }
                    if (!channelAlreadyCreated) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }
            }
        }
    }

    private static NotificationChannel buildGeneralChannel(Context context) {
        CharSequence name = context.getString(R.string.notification_channel_general_name);
        String description = context.getString(R.string.notification_channel_general_description);
        // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up alerts.
        NotificationChannel channel = new NotificationChannel("general_channel_id", name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        return channel;
    }

    /**
     * Channel "Tme", used by the theme apply, sync and campaign notifications.
     */
    private static NotificationChannel buildThemeChannel(Context context) {
        // No description is set, and the user-visible channel name is the app name string.
        return new NotificationChannel("Tme", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
    }

    private static NotificationChannel buildAppLockerChannel(Context context) {
        CharSequence name = context.getString(R.string.notification_channel_app_locker_name);
        String description = context.getString(R.string.notification_channel_app_locker_description);
        NotificationChannel channel = new NotificationChannel("app_locker_channel_id", name, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.setShowBadge(false);
        // VISIBILITY_SECRET keeps these notifications off a secure lock screen entirely.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        return channel;
    }
}
