package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.dramerio.utilities.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Starts the home screen the way the system does (the HOME intent) and waits for its work.
 */
final class HomeScreen {

    /**
     * Clears the launcher preferences: their store outlives a test, and the home screen reads
     * them. Unless asked for, the smart-folder setup is marked as not wanted (not a new user).
     */
    static void freshPreferences(boolean smartFolders) {
        AppPreferences.getInstance().preferences.edit().clear().commit();
        AppPreferences.setSmartFoldersNotUsedBecauseNotNewUser(!smartFolders);
    }

    static Launcher start() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        idle(300);
        return launcher;
    }

    /** Moves the main clock on while background work (Rx, HTTP to the stand-in server) finishes. */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Installs an app with one launcher activity. */
    static ComponentName installApp(String packageName, String label) {
        return installApp(new ComponentName(packageName, packageName + ".Main"), label);
    }

    static ComponentName installApp(ComponentName component, String label) {
        String packageName = component.getPackageName();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{activity};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = activity;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        return component;
    }

    /** The first view of the given type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The desktop cell views after a layout pass. */
    static Launcher.ItemHolder cell(Launcher launcher, int position) {
        android.support.v7.widget.RecyclerView desktop = launcher.getDesktopView();
        desktop.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        desktop.layout(0, 0, 1080, 1920);
        return (Launcher.ItemHolder) desktop.findViewHolderForAdapterPosition(position);
    }

    private HomeScreen() {
    }
}
