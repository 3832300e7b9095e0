/*
 * Target for a launcher that receives the theme three ways in turn: a package-scoped THEME_APPLIED
 * broadcast, a one-way binder call to its apply service carrying the payload as JSON, and a start
 * of its launcher activity. All three share one ThemePayload holding this app's package name and
 * the current time. Each path catches and logs its own errors, so apply() sets the applied flag
 * even when every path fails.
 */
package com.dramerio.genericthemelibrary.theme.targets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.google.gson.Gson;
import com.dramerio.genericthemelibrary.apply.AppTarget;

public class NewLauncherTarget extends AppTarget {

    public NewLauncherTarget(Context context) {
        super(context, "New Launcher Theme 2018", "com.gau.go.launcherex.theme.newlauncher2017");
    }

    public NewLauncherTarget(Context context, String packageName) {
        // Reuses the same apply logic for another launcher package under the same display name.
        super(context, "New Launcher Theme 2018", packageName);
    }

    @Override
    public void apply() {
        if (context == null) {
            // With no context nothing can be sent, so the applied flag stays false.
            return;
        }
        ThemePayload payload = new ThemePayload(System.currentTimeMillis(), null, context.getPackageName());

        sendAppliedBroadcast(context, payload);

        // Binding is asynchronous, so the transact happens later in onServiceConnected, possibly
        // after openLauncher has already run.
        bindApplyService(context, payload);

        openLauncher(context);
        applied = true;
    }

    protected void bindApplyService(final Context context, final ThemePayload payload) {
        try {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "com.android.launcher3.dramerio.utilities.apply_theme_utils.ApplyThemeService");
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        if (context != null) {
                            Parcel data = Parcel.obtain();
                            Gson gson = new Gson();
                            data.writeString(gson.toJson(payload));
                            // A one-way call with no reply parcel; the whole payload travels as
                            // the single JSON string written into the data parcel.
                            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                            data.recycle();
                            // Unbinds right after the single call, so the connection lasts only
                            // for this one transaction.
                            context.unbindService(this);
                        }
                    } catch (Throwable error) {
                        Log.e("TmeProvider", "unable to transact " + error.toString());
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Throwable error) {
            Log.e("TmeProvider", "unable to bind service " + error.toString());
        }
    }

    protected void sendAppliedBroadcast(Context context, ThemePayload payload) {
        try {
            Intent i = new Intent("com.selteno.intent.action.THEME_APPLIED");
            // Restricting delivery to the launcher package limits who receives it, and the
            // stopped-packages flag lets the broadcast reach the launcher even if it has never
            // run.
            i.setPackage(getPackageName());
            i.putExtra("package_name", payload.packageName);
            i.putExtra("timestamp", payload.timestamp);
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(i);
        } catch (Throwable error) {
            Log.e("TmeProvider", "unable to send intent " + error.toString());
        }
    }

    public void openLauncher(Context context) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();

        // On devices whose manufacturer or model matches these two brand strings, the launcher is
        // not opened, though the broadcast and service call have already been sent.
        if (manufacturer.contains("xiaomi") || model.contains("redmi")) {
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), "com.android.launcher3.Launcher"));

            //try to open the launcher activity
            boolean launcherResolves = context.getPackageManager().resolveActivity(intent, 0) != null;

            if (launcherResolves) {
                context.startActivity(intent);
            } else {
                //fall back to the package's launch intent
                Intent i = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

        } catch (Exception e) {
            Log.e("TmeProvider", "unable to open launcher " + e.toString());
        }
    }


    /**
     * Payload serialized by Gson, with the SerializedName values fixing the JSON keys. Under
     * Gson's default settings the null path is left out, so the JSON holds packageName, timestamp
     * and version 1.0.
     */
    class ThemePayload {

        @com.google.gson.annotations.SerializedName(value = "path")
        public String path;

        @com.google.gson.annotations.SerializedName(value = "packageName")
        public String packageName;

        @com.google.gson.annotations.SerializedName(value = "timestamp")
        public long timestamp;

        @com.google.gson.annotations.SerializedName(value = "version")
        public float version;

        public ThemePayload(long timestamp, String systemPath, String packageName) {
            this.path = systemPath;
            this.packageName = packageName;
            this.timestamp = timestamp;
            version = 1.0f;
        }

    }
}
