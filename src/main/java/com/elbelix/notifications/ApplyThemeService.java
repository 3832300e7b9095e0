/*
 * A started service that waits two minutes, then posts one big-picture notification asking the
 * user to rate the app, and then shuts itself down. onCreate starts a java.util.Timer whose single
 * RateTask fires after the delay. The task builds the notification, logs it, calls
 * ThemeHelper.markRateNotificationShown and then calls stopTimer, which cancels the timer and
 * stops the service. Tapping the notification sends a broadcast to NotificationClickReceiver,
 * which logs the click and then fires the store PendingIntent carried in the extras.
 */
package com.elbelix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.selteno.launcher.R;
import com.dramerio.genericthemelibrary.ThemeHelper;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApplyThemeService extends Service {

    /**
     * Created in onCreate and cancelled in stopTimer; it runs RateTask on its own background
     * thread.
     */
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
        // 2 × 60 s × 1000 ms = 120,000 ms before the rate notification.
        long futureRateShow = 2 * 60 * 1000;
        timer = new Timer();

        RateTask task = new RateTask();
        timer.schedule(task, futureRateShow);
    }

    /**
     * Called from RateTask.run on the timer thread. Cancelling there lets the running task finish
     * and discards anything else scheduled, then stopSelf ends the service.
     */
    public void stopTimer() {
        timer.purge();
        timer.cancel();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate again and so restarts the two-minute wait.
        return START_STICKY;
    }

    private class RateTask extends TimerTask {

        @Override
        public void run() {
            showRateNotification();
            stopTimer();
        }

        private void showRateNotification() {
            Intent intent = new Intent(context, NotificationClickReceiver.class);
            intent.putExtra("notification-name", "Rate");
            intent.putExtra("pending-intent", getRatePendingIntent());
            // The request code tells this broadcast apart from the apply notification's, which
            // targets the same receiver.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    R.drawable.notification_rate,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "Tme");
            } else {
                builder = new Notification.Builder(context);
            }

            builder.setSmallIcon(getSmallIcon())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_rate_message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_rate);
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(R.drawable.notification_rate, builder.build());

            UberAnalytics.getInstance().logActionEvent("ShowNotification", "Rate", getString(R.string.app_id));

            ThemeHelper.markRateNotificationShown(context);
        }
    }

    private int getSmallIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);

        return useWhiteIcon ? R.drawable.ic_thumb_up : R.mipmap.icon;
    }

    /**
     * Builds the intent the notification finally opens: the market: details page for this package,
     * or the https store page when nothing resolves it.
     */
    private PendingIntent getRatePendingIntent() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // Fall back to the web store page when no market app can handle the intent.
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(goToMarket, PackageManager.MATCH_DEFAULT_ONLY);
        boolean canActivityBeHandled = resolveInfos != null && !resolveInfos.isEmpty();
        if (!canActivityBeHandled) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        }

        // This uses the same request code as the broadcast, but activity and broadcast
        // PendingIntents are kept apart, and FLAG_CANCEL_CURRENT replaces any earlier one.
        return PendingIntent.getActivity(context, R.drawable.notification_rate, goToMarket, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
