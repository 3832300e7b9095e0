/*
 * A started service that polls until the theme is applied, the user is back in the app, or an
 * apply deadline passes; in the last case it posts a reminder notification. onCreate starts a
 * Timer that runs CheckTask 30 s after creation and then every 10 s. Each run reads shared
 * preferences and ThemeHelper, and each of the three outcomes calls stopTimer, which cancels the
 * timer and stops the service. The notification routes its tap through NotificationClickReceiver,
 * which logs it and then opens ThemeActivity.
 */
package com.elbelix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.selteno.launcher.R;
import com.elbelix.views.ThemeActivity;
import com.dramerio.genericthemelibrary.ThemeHelper;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class ThemeSyncService extends Service {

    private Timer timer;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        startTimer();
    }

    private void startTimer() {
        timer = new Timer();
        // The first check comes after 30,000 ms, then one every 10,000 ms; a run that finds none
        // of the three conditions leaves the timer going.
        timer.scheduleAtFixedRate(new CheckTask(), 30000, 10000);
    }

    private void stopTimer() {
        timer.purge();
        timer.cancel();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY a killed service is recreated, and onCreate starts polling again.
        return START_STICKY;
    }

    protected class CheckTask extends TimerTask {

        @Override
        public void run() {
            // The checks run in this order, so being back in the app or having applied the theme
            // stops polling without any notification, even when the deadline has passed.
            if (isBackInApp()) {
                stopTimer();
            } else if (ThemeHelper.isThemeApplied(context)) {
                stopTimer();
            } else if (isApplyExpired()) {
                showApplyNotification();
                stopTimer();
            }
        }

        private void showApplyNotification() {
            String title = getString(R.string.notification_activate_title);
            String message = getString(R.string.app_name);
            Intent activityIntent = new Intent(context, ThemeActivity.class);
            Integer notificationId = R.drawable.notification_apply;
            showNotification(title, message, activityIntent, notificationId);

            ThemeHelper.markApplyNotificationShown(context);
        }

        boolean isBackInApp() {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.timmy.IS_BACK_IN_APP", false);
        }

        boolean isApplyExpired() {
            // The stored start time is read as wall-clock milliseconds. With no stored value it is
            // 0, so the difference is the whole current time and the deadline counts as passed.
            long lastScheduledTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", 0);
            long applyExpiration = 5 * 60 * 1000;

            // Expired once more than 300,000 ms (5 min) have passed: a stored 1,000,000 and now
            // 1,400,000 give 400,000, which is over the limit.
            return applyExpiration < System.currentTimeMillis() - lastScheduledTime;
        }

        void showNotification(String title, String message, Intent notificationIntent, Integer requestCode) {
            Intent intent = new Intent(context, NotificationClickReceiver.class);
            intent.putExtra("notification-name", "Apply");
            // The drawable id serves as the request code and also as the notification id. The
            // activity intent is wrapped in a broadcast so that NotificationClickReceiver logs the
            // click before opening it. It starts outside any task, so it needs NEW_TASK.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Without FLAG_CANCEL_CURRENT, an existing matching PendingIntent for this request
            // code is reused rather than replaced.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    requestCode,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            intent.putExtra("pending-intent", pendingIntent);
            // This broadcast is the notification's content intent; FLAG_CANCEL_CURRENT replaces
            // any earlier one with the same request code, so the extras it carries are current.
            PendingIntent imagePendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "Tme");
            } else {
                builder = new Notification.Builder(context);
            }

            builder.setSmallIcon(getSmallIcon())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(imagePendingIntent)
                    .setAutoCancel(true);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_apply);
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notifying with the same id replaces a previous apply notification instead of
            // stacking another.
            notificationManager.notify(requestCode, builder.build());

            UberAnalytics.getInstance().logActionEvent("ShowNotification", "Apply", getString(R.string.app_id));
        }

        private int getSmallIcon() {
            boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);

            return useWhiteIcon ? R.drawable.ic_apply_notification : R.mipmap.icon;
        }

    }
}
