/*
 * Receives notification tap broadcasts, logs a ClickNotification analytics event named after the
 * notification-name extra, then fires the PendingIntent stored in the pending-intent extra.
 */
package com.elbelix.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selteno.launcher.R;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationName = intent.getStringExtra("notification-name");
        Parcelable pendingIntentParcelable = intent.getParcelableExtra("pending-intent");

        // Broadcasts missing either extra, or whose parcel is not a PendingIntent, are dropped
        // without logging.
        if (TextUtils.isEmpty(notificationName) || pendingIntentParcelable == null || !(pendingIntentParcelable instanceof PendingIntent)) {
            return;
        }

        UberAnalytics.getInstance().logActionEvent("ClickNotification", notificationName, context.getString(R.string.app_id));

        // A cancelled PendingIntent is swallowed, so the click is logged but nothing opens.
        try {
            ((PendingIntent) pendingIntentParcelable).send();
        } catch (PendingIntent.CanceledException ignore) {
        }
    }
}
