/*
 * Runs as a foreground service whose ongoing notification offers four shortcut buttons, each
 * opening BoostActivity with a different boolean extra. On Android O and later it creates the
 * notification channels first and uses the platform builder; earlier versions use the support
 * builder. Both paths post under the same notification id, so each start command replaces the
 * existing notification rather than adding one.
 */
package com.selteno.launcher.cleaner.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.launcher3.dramerio.utilities.NotificationChannels;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;

public class CleanerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Chosen by SDK level because notification channels and the channel-taking
        // Notification.Builder constructor exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification();
        } else {
            showLegacyNotification();
        }

        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    private void showLegacyNotification() {
        // On pre-O devices the support builder ignores the channel id passed here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "app_locker_channel_id");
        RemoteViews notificationView = new RemoteViews(this.getPackageName(), R.layout.cleaner_notification);

        // Request codes 1002 to 1005 keep the four PendingIntents distinct: intents that differ
        // only in extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite one
        // button's extra with another's.
        notificationView.setOnClickPendingIntent(R.id.ll_boost, createExtraIntent("EXTRA_BOOST", 1002));
        notificationView.setOnClickPendingIntent(R.id.ll_scan, createExtraIntent("EXTRA_SCAN", 1003));
        notificationView.setOnClickPendingIntent(R.id.ll_extend, createExtraIntent("EXTRA_EXTEND", 1004));
        notificationView.setOnClickPendingIntent(R.id.ll_cool, createExtraIntent("EXTRA_COOL", 1005));

        builder.setSmallIcon(R.drawable.app_icon_small);
        builder.setContent(notificationView);
        builder.setOngoing(true);
        // Minimum priority keeps the ongoing notification low in the shade on older versions.
        builder.setPriority(Notification.PRIORITY_MIN);

        startForeground(101, builder.build());
    }

    private void showChannelNotification() {
        // The channel must exist before the foreground notification is posted.
        NotificationChannels.createNotificationChannels(this);
        Notification.Builder builder = new Notification.Builder(this, "app_locker_channel_id");

        RemoteViews notificationView = new RemoteViews(this.getPackageName(), R.layout.cleaner_notification);
        notificationView.setOnClickPendingIntent(R.id.ll_boost, createExtraIntent("EXTRA_BOOST", 1002));
        notificationView.setOnClickPendingIntent(R.id.ll_scan, createExtraIntent("EXTRA_SCAN", 1003));
        notificationView.setOnClickPendingIntent(R.id.ll_extend, createExtraIntent("EXTRA_EXTEND", 1004));
        notificationView.setOnClickPendingIntent(R.id.ll_cool, createExtraIntent("EXTRA_COOL", 1005));

        builder.setSmallIcon(R.drawable.app_icon_small);
        builder.setContent(notificationView);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);


        // The fixed id 101 means repeated starts update one notification instead of adding more.
        startForeground(101, builder.build());
    }

    private PendingIntent createExtraIntent(String extraName, int requestCode) {
        Intent notificationIntent = new Intent(CleanerService.this, BoostActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A null name yields an intent with no mode flag.
        if (extraName != null) {
            notificationIntent.putExtra(extraName, true);
        }
        // FLAG_IMMUTABLE stops the receiver of the PendingIntent from changing its intent.
        return PendingIntent.getActivity(CleanerService.this, requestCode,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
