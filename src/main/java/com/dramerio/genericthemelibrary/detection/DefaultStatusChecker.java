package com.dramerio.genericthemelibrary.detection;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.apply.Installer;
import com.dramerio.genericthemelibrary.listeners.ActivationListener;
import com.dramerio.genericthemelibrary.views.ThemeActivity2;
import com.evvario.LauncherDetector;

/**
 * Status of a launcher package: 0 = it is the default home app, 1 = installed but not the
 * default, 3 = not installed.
 */
public class DefaultStatusChecker extends InstallStatusChecker {

    @Override
    public int getStatus(Context context, String pkgName) {
        if (isDefault(context, pkgName)) return 0;
        return PackageChecker.isInstalled(context, pkgName) ? 1 : 3;
    }

    /** True when the package owns the default HOME activity. */
    public static boolean isDefault(Context context, String pkgName) {
        return pkgName != null && pkgName.equals(LauncherDetector.getHomePackageName(context));
    }

    /** Asks the user to choose this app as the home app when it is not the default yet. */
    public static void check(Context context) {
        if (context == null || isDefault(context, context.getPackageName())) return;
        openHomeSettings(context);
    }

    static void openHomeSettings(Context context) {
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new Intent(Settings.ACTION_HOME_SETTINGS)
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent chooser = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(chooser);
            } catch (Exception ignored) {
                Log.e("DefaultStatusChecker", "no home settings: " + e);
            }
        }
    }

    /**
     * Activation of the theme activity's selected target: opens the home settings and, when the
     * activity resumes with the target as the default home app, tells the listener.
     */
    public static class ContextStatusChecker implements Installer {

        private final Context context;
        private ActivationListener activationListener;
        private String pendingPackage;

        public ContextStatusChecker(Context context) {
            this.context = context;
        }

        @Override
        public void setActivationListener(ActivationListener listener) {
            this.activationListener = listener;
        }

        @Override
        public void requestActivation() {
            AppTarget target = context instanceof ThemeActivity2
                    ? ((ThemeActivity2) context).getThemeController().getSelectedTheme() : null;
            pendingPackage = target != null ? target.getPackageName() : context.getPackageName();
            if (isDefault(context, pendingPackage)) {
                checkActivation();
            } else {
                openHomeSettings(context);
            }
        }

        /** Called when the user is back: reports an activation that has happened. */
        public void checkActivation() {
            if (pendingPackage == null || !isDefault(context, pendingPackage)) return;
            pendingPackage = null;
            if (activationListener != null) activationListener.onActivate();
        }
    }
}
