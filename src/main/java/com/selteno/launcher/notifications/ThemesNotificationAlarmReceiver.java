/*
 * Handles the campaign alarm broadcast. It picks one of the built-in messages at random and posts
 * it as a big-picture notification that opens the theme list when tapped. It then asks
 * CampaignScheduler to advance and schedule the next alarm.
 */
package com.selteno.launcher.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.ThemeListActivity;

public class ThemesNotificationAlarmReceiver extends BroadcastReceiver {
    protected static final transient Message[] messages = {
            new Message("Check this out", "Hundreds of themes are awaiting for you!"),
            new Message("Have you seen the new themes?", "Change the way your phone looks!!"),
            new Message("Instant beauty on your phone", "Great designs exclusively available!"),
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("Notar", "received alarm");

        // Math.random() lies in [0, 1), so the index stays within 0..length-1; with three
        // messages, 0.7 gives index 2.
        int index = (int) (Math.random() * messages.length);

        Message message = messages[index];
        showNotification(context, message.title, message.text);

        // Rescheduling after posting keeps the chain going; without this call no further alarm
        // would be set.
        CampaignScheduler.advanceCampaign(context);
    }

    private void showNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, ThemeListActivity.class);

        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of creating a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Notification.Builder builder;

        // Android O and later need a channel id, here "Tme"; older versions use the constructor
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "Tme");
        } else {
            builder = new Notification.Builder(context);
        }

        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_themes);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_large);

        builder
                .setContentIntent(pendingIntent)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.app_icon_small)
                .setAutoCancel(true)
                .setStyle(new Notification.BigPictureStyle()
                        .bigPicture(picture));

        // A fixed id, so each new notification replaces the one shown before instead of stacking.
        int notificationId = -889275714;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, builder.build());
        Log.v("Notar", "notification sent " + title);
    }

    // Public class ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static class Message {
        public String title;
        public String text;

        public Message(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }
}
