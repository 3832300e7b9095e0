/*
 * Decides whether the current default home app should be treated as a plain launcher or as a theme
 * host, and reports the answer through LauncherCallback. detectLauncher resolves the HOME activity
 * and reports a plain launcher when none resolves or when this package is itself the home app.
 * Otherwise it checks a fixed package list and finally asks the home package's IsLauncherService
 * over a bound Binder call. The answer may come synchronously or later from the service
 * connection, so callers cannot assume the callback has run when detectLauncher returns.
 */
package com.evvario;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

public class LauncherDetector {

    /**
     * Home packages accepted as theme hosts without binding to a service. An entry equal to this
     * app's own package is skipped in the loop.
     */
    private static final String[] knownLauncherPackages = new String[]{
            "com.selteno.launcher",
            "com.gau.go.launcherex",
            "com.gau.go.launcherex.theme.newlauncher2017",
            "com.gau.go.launcherex.theme.butterflytheme",
            "com.gau.go.launcherex.theme.launcherforsamsung",
            "com.gau.go.launcherex.theme.redandlaunchertheme"
    };

    /**
     * Each path calls at most one callback method. On the binding path the call happens in
     * onServiceConnected, so no callback arrives if the bind succeeds but the service never
     * connects.
     */
    public void detectLauncher(final Context context, LauncherCallback callback) {
        final String launcherPackage = getHomePackageName(context);
        final String ownPackage = context.getPackageName();
        // no home package found, or this package is the home package
        if (launcherPackage == null || launcherPackage.equals(ownPackage)) {
            callback.onLauncher();
        } else {
            // check hardcoded theme package without helper
            for (String thePackage : knownLauncherPackages) {
                if (!ownPackage.equals(thePackage) && thePackage.equals(launcherPackage)) {
                    Log.v("isLauncher", context.getPackageName() + " checks hardcoded tmelauncher " + thePackage + " true");
                    Log.v("isLauncher", context.getPackageName() + " is theme ");
                    callback.onThemeLauncher(thePackage);
                    return;
                }
            }
            // GO Launcher is treated as a theme host without asking a helper service
            if ("com.gau.go.launcherex".equals(launcherPackage)) {
                Log.v("isLauncher", context.getPackageName() + " checks hardcoded golauncher " + "com.gau.go.launcherex" + " true");
                Log.v("isLauncher", context.getPackageName() + " is theme ");
                // On this path the callback receives null instead of a package name.
                callback.onThemeLauncher(null);
                return;
            }
            // use helper service to find out if the launcher package is us or theme
            bindLauncherService(context, launcherPackage, callback);
        }
    }

    /**
     * Returns the package of the activity that resolves MAIN/HOME with MATCH_DEFAULT_ONLY. If
     * resolveActivity returns null, the field access throws and the catch turns that into a null
     * result.
     */
    public static String getHomePackageName(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo activity = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return activity.activityInfo.packageName;
        } catch (Throwable e) {
            // no activity resolves the HOME intent
        }
        return null;
    }

    /**
     * Binds to IsLauncherService inside the given package and sends one transaction. onLauncher is
     * reported when the bind fails, the transaction fails or throws, the reply is not a single
     * int, or that int differs from the expected value. onThemeLauncher is reported only when the
     * expected value comes back.
     */
    protected void bindLauncherService(final Context context, final String packageName, final LauncherCallback
            callback) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName(packageName, "com.evvario.IsLauncherService");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        final boolean bindResult = context.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // request value the helper service expects
                    data.writeInt(0xCAFEBABE);
                    // Flag 0 makes transact synchronous, so reply is already filled when it
                    // returns.
                    boolean transactResult = service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply,
                            0);
                    // The reply is read only when exactly 4 bytes, one int, remain. Any other size
                    // counts as a plain launcher.
                    int available = reply.dataAvail();
                    if (transactResult == true) {
                        if (available == 4) {
                            // reply value identifying a launcher that hosts themes
                            if (reply.readInt() == 0x0F00DACE) {
                                Log.v("isLauncher", context.getPackageName() + " bind ok, transact ok and id ok " +
                                        "hybrid launcher " + packageName + ". set as theme");
                                callback.onThemeLauncher(packageName);
                            } else {
                                Log.v("isLauncher", context.getPackageName() + " bind ok, transact ok but id failed" +
                                        " for hybrid launcher " + packageName + ". set as launcher");
                                callback.onLauncher();
                            }
                        } else {
                            callback.onLauncher();
                        }
                    } else {
                        Log.v("isLauncher", context.getPackageName() + " bind ok but transact failed for " +
                                "hybrid launcher " + packageName + ". set as launcher");
                        callback.onLauncher();
                    }
                } catch (Exception e) {
                    Log.v("isLauncher", context.getPackageName() + " bind ok but transact error for hybrid " +
                            "launcher " + packageName + ". set as launcher");
                    callback.onLauncher();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                // Unbinds after the single exchange. The catch absorbs exceptions from the
                // transaction, so this line is reached after each of those outcomes.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        }, Context.BIND_AUTO_CREATE);
        // When bindService returns false, no connection callback will follow, so the fallback has
        // to be reported here.
        if (bindResult == false) {
            Log.v("isLauncher", context.getPackageName() + " bind failed " + packageName + ". set as launcher");
            callback.onLauncher();
        }
    }

    public interface LauncherCallback {
        public void onLauncher();

        public void onThemeLauncher(String launcherPackage);
    }
}
