package com.selteno.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.android.launcher3.dramerio.utilities.NotificationChannels;
import com.dramerio.db.Database;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.detection.DefaultStatusChecker;
import com.dramerio.genericthemelibrary.gdpr.AppGdprService;
import com.dramerio.genericthemelibrary.gdpr.GdprUtils;
import com.dramerio.network.ServiceFactory;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.internal.placements.PlacementManager;
import com.evvario.GDPRActivity;
import com.selririo.scheduled_alarms.scheduling.AlarmScheduler;
import com.selteno.launcher.model.CustomSettings;
import com.selteno.launcher.utilities.AppScheduledAlarmsFactory;
import com.selteno.launcher.utilities.NetworkManager;

import java.util.HashMap;

/**
 * The application: GDPR state (AppGdprService), the app-wide context and the start of the
 * libraries the app uses.
 */
public class ApplicationManager extends AppGdprService {

    private static ApplicationManager instance;
    private static Context appContext;

    /** Package of the live wallpaper that the next theme apply must keep. */
    private String pendingPackage;

    /** A preloaded ad view shared with the call reminder screen. */
    private ViewGroup contentView;

    public static ApplicationManager getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        instance = this;
        setAppContext(this);

        TmeLib.Config config = new TmeLib.Config();
        config.customSettingsClass = CustomSettings.class;
        TmeLib.init(this, config);

        Database.init(this);
        Database.createTable(AppSettingsInfo.class);
        ServiceFactory.init(new HashMap<String, String>());
        try {
            PlacementManager.initialize(this);
        } catch (IllegalStateException alreadyInitialized) {
            // the process already started the placements once; they stay as they are
        }
        LauncherAppState.setApplicationContext(this);
        AlarmScheduler.getInstance().init(this).register(this, AppScheduledAlarmsFactory.class);
        NotificationChannels.createNotificationChannels(this);
        // connectivity broadcasts reach only receivers registered at run time
        registerReceiver(new NetworkManager.NetworkStatusChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // GdprService decides here which libraries start (initLibs)
        super.onCreate();
    }

    /** Starts the analytics SDKs the flags name (1 Firebase, 2 Kinesis, 4 Facebook). */
    @Override
    public void initLibs(int flag) {
        super.initLibs(flag);
        UberAnalytics.getInstance().init(this, flag);
    }

    /**
     * Opens the consent screen when the user's GDPR state is not settled (not determined yet, or
     * under GDPR without agreement). Returns true when it was opened.
     */
    public static boolean startGdprActivity(Activity activity) {
        ApplicationManager app = getInstance();
        if (app == null || activity == null) return false;
        boolean settled = GdprUtils.isSet(app.isUnderGdpr)
                && (!GdprUtils.isTrue(app.isUnderGdpr) || GdprUtils.isSet(app.agreedTime));
        if (settled) return false;
        Intent intent = new Intent(activity, GDPRActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }

    /** True when this app is the default home app. */
    public boolean isDefaultLauncher() {
        return DefaultStatusChecker.isDefault(this, getPackageName());
    }

    /**
     * Brings the launcher back: the home screen restarts when this app is the default home app,
     * else the user is asked to choose it. The source names the screen that asked.
     */
    public void restartLauncherActivity(Class<?> source) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source == null ? "" : source.getSimpleName());
        UberAnalytics.getInstance().logEvent(7, "restartLauncher", bundle, null);

        if (!isDefaultLauncher()) {
            DefaultStatusChecker.check(this);
            return;
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setPackage(getPackageName());
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
    }

    /** Settings may have changed on this screen: the running home screen reloads. */
    public void refreshLauncher(Activity activity) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher != activity) {
            launcher.reloadDesktop();
        }
    }

    public String getPendingPackage() {
        return pendingPackage;
    }

    public void setPendingPackage(String packageName) {
        this.pendingPackage = packageName;
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void clearContentView() {
        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(contentView);
        }
        contentView = null;
    }

    /** Reports how long the theme previews took to show (all in milliseconds). */
    public static void reportTimingStats(long timeToRenderFinished, long timeToProcessIntent,
                                         long timeToDownloadSettings, long timeToCreatePreviews,
                                         String funnel) {
        Bundle bundle = new Bundle();
        bundle.putLong("render", timeToRenderFinished);
        bundle.putLong("intent", timeToProcessIntent);
        bundle.putLong("settings", timeToDownloadSettings);
        bundle.putLong("previews", timeToCreatePreviews);
        bundle.putString("funnel", funnel);
        UberAnalytics.getInstance().logEvent(7, "timingStats", bundle, null);
    }
}
