/*
 * Step that gets the target app installed. execute registers for an install callback, opens the
 * target's store page and logs an analytics event tagged with the stored entry point. When
 * InstallAppService reports the install through onInstalled, the step logs again, clears the
 * stored entry point if the target is installed, and sends a local restart broadcast. getStage
 * returns 1 until the package is installed, then 0.
 */
package com.dramerio.genericthemelibrary.theme.steps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dramerio.genericthemelibrary.R;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.apply.ApplyStep;
import com.dramerio.genericthemelibrary.listeners.InstallAppService;
import com.dramerio.genericthemelibrary.listeners.InstallListener;
import com.dramerio.genericthemelibrary.listeners.StepListener;
import com.dramerio.genericthemelibrary.detection.PackageChecker;
import com.dramerio.genericthemelibrary.views.ThemeActivity2;
import com.dramerio.tmelib.internal.storage.KeyValueStore;

public class InstallStep extends ApplyStep implements InstallListener {

    private ThemeActivity2 activity;

    public InstallStep(Context context, AppTarget target, StepListener listener) {
        super(context, target, listener);
        // The context must be a ThemeActivity2, because waitForInstall and the restart broadcast
        // use it as the activity.
        activity = (ThemeActivity2) context;
    }

    @Override
    public void execute() {
        // Registers this step as the install listener before the store is opened.
        InstallAppService.waitForInstall(activity, target.getPackageName(), this);
        /**
         * We have to open the store
         */
        String storeLink = target.getStoreUrl();
        if (storeLink == null) {
            // A target built with the two-argument constructor, or given a rejected link, has no
            // store link. In that case a bare market link is built from the package name.
            storeLink = "market://details?id=" + target.getPackageName();
        }
        String fallbackStoreLink = storeLink.toLowerCase().replace("market://details?id=", "https://play.google.com/store/apps/details?id=");

        Log.v("StoreLink", storeLink);

        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackStoreLink));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }

        String entrancePoint = KeyValueStore.getInstance().getString("apply_popup");
        // The entry point defaults to popup when none was stored. With no stored value, the logged
        // label is popup_ followed by the app_id string.
        entrancePoint = (entrancePoint == null ? "popup" : entrancePoint);
        UberAnalytics.getInstance().logActionEvent(
                "Launcher_GoToStore", "externalApp",
                entrancePoint + "_" + context.getString(R.string.app_id)
        );
    }

    @Override
    public int getStage() {
        if (!PackageChecker.isInstalled(context, target.getPackageName())) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getLabelRes() {
        return R.string.button_common_apply_step_install;
    }

    @Override
    public void onInstalled(String packageName) {
        String entrancePoint = KeyValueStore.getInstance().getString("apply_popup");
        entrancePoint = (entrancePoint == null ? "popup" : entrancePoint);
        UberAnalytics.getInstance().logActionEvent(
                "Install_LauncherFromTheme", "externalApp",
                entrancePoint + "_" + context.getString(R.string.app_id));
        Log.d("ApplyStep", "App has been installed.");

        // The entry point is removed only when the target really is installed; otherwise it stays
        // stored for the next attempt.
        if (target.isInstalled()) {
            KeyValueStore.getInstance().remove("apply_popup");
        }
        sendRestartBroadcast();
    }

    private void sendRestartBroadcast() {
        try {
            // The restart broadcast is sent only when the step holds an activity. Any failure is
            // logged rather than thrown.
            if (activity != null) {
                Intent intent = new Intent("com.contingency2.restart");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Throwable error) {
            Log.e("error", "Unable to send local broadcast restart MainActivity");
        }
    }
}
