/*
 * Handles alarms that the scheduled-alarms base class dispatches by id. For one id it posts a
 * reminder to make this app the default home app and counts how often that reminder was shown. For
 * the other id it loads all app-settings rows on an I/O thread and counts hidden and locked apps.
 * It then adds the newest theme from history and whether this app is the default launcher, and
 * sends everything to analytics as user properties. Other ids are ignored.
 */
package com.selteno.launcher.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selririo.scheduled_alarms.factory.ScheduledAlarmsFactory;
import com.dramerio.db.Database;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.util.List;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class AppScheduledAlarmsFactory extends ScheduledAlarmsFactory {

    /**
     * Alarm ids compared in onAlarmReceived; the first is also reused as the notification id.
     */
    public final static int ALARM_SET_LAUNCHER_AS_DEFAULT_NOTIFICATION = 100;
    public final static int ALARM_UPLOAD_USER_PROPERTIES_TO_FACEBOOK_ANALYTICS = 103;

    @Override
    public void onAlarmReceived(Context context, int id) {
        // Asks to set this app as the home app, while it is not; tapping opens the home screen.
        if (id == ALARM_SET_LAUNCHER_AS_DEFAULT_NOTIFICATION && !ApplicationManager.getInstance().isDefaultLauncher()) {
            // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of creating
            // another.
            PendingIntent home = PendingIntent.getActivity(context, 0, new Intent(context, Launcher.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The channel constructor exists only from Android O; older versions fall back to the
            // plain builder.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, "general_channel_id") : new Notification.Builder(context);
            builder.setContentIntent(home)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.dialog_check_default_launcher_body, context.getString(R.string.app_name)))
                    .setSmallIcon(R.drawable.app_icon_small)
                    .setAutoCancel(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
            // The shown count rises only when the notification is actually posted, that is, while
            // this app is not the default launcher.
            AppPreferences.setLauncherAsDefaultNotificationShownCount(AppPreferences.getLauncherAsDefaultNotificationShownCount() + 1);
        }
        if (id == ALARM_UPLOAD_USER_PROPERTIES_TO_FACEBOOK_ANALYTICS) {
            // subscribeOn moves the load and the mapping to an I/O thread; with no observeOn,
            // onSuccess also runs on that thread.
            Database.loadAll(AppSettingsInfo.class)
                    // Extract properties
                    .map(new Function<List<AppSettingsInfo>, Bundle>() {
                        @Override
                        public Bundle apply(List<AppSettingsInfo> appSettingsInfoDBModels) throws Exception {
                            // The two counts are independent: an app both hidden and locked adds
                            // to both, and an empty list gives 0 and 0.
                            int hiddenApps = 0;
                            int lockedApps = 0;

                            for (AppSettingsInfo appSettingsInfoDBModel : appSettingsInfoDBModels) {
                                if (appSettingsInfoDBModel.isHidden()) {
                                    hiddenApps++;
                                }

                                if (appSettingsInfoDBModel.isLocked()) {
                                    lockedApps++;
                                }
                            }

                            Bundle properties = new Bundle();
                            properties.putInt("userHiddenAppsCount", hiddenApps);
                            properties.putInt("userLockedAppsCount", lockedApps);

                            return properties;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(final Bundle properties) {
                            List<ThemePackage> themes = AppPreferences.getThemeHistory();
                            // The last history entry is taken as the active theme; an empty
                            // history yields the "userNoActiveTheme" value.
                            ThemePackage themeActive = themes.size() > 0 ? themes.get(themes.size() - 1) : null;

                            properties.putString(
                                    "userActiveTheme",
                                    themeActive != null ? themeActive.id + "_" + themeActive.name.replaceAll(" ", "") : "userNoActiveTheme");

                            properties.putString(
                                    "userActiveLauncher",
                                    String.valueOf(ApplicationManager.getInstance().isDefaultLauncher() ? 1 : 0));

                            UberAnalytics.getInstance().setFacebookUserProperties(properties);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure in the load or the mapping is only printed, and no
                            // properties are sent.
                            e.printStackTrace();
                        }
                    });
        }
    }
}
