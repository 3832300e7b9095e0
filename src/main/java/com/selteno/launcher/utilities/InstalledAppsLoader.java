/*
 * Background task that builds a theme list. It starts from the saved theme history, then adds each
 * installed theme package whose key is not already present. When the themes directory holds a
 * stored copy of a new package, that copy is linked as its source file. The list is filled on the
 * worker thread and handed to the callback on the main thread once the task completes.
 */
package com.selteno.launcher.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.ThemeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppsLoader extends AsyncTask<Void, Void, Void> {
    Context context;
    InstalledAppsCallback callback;
    ArrayList<ThemePackage> apps = new ArrayList<>();

    public InstalledAppsLoader(Context context, InstalledAppsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadInstalledApps(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    protected Void loadInstalledApps(Void... params) {
        PackageManager pm = context.getPackageManager();

        // History entries go in first, so an installed package already in the history is skipped
        // by containsApp and the history entry is kept.
        apps.addAll(AppPreferences.getThemeHistory());

        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (ThemeHelper.isThemePackage(packageInfo)) {
                ThemePackage pkg = new ThemePackage(pm.getApplicationLabel(packageInfo).toString(), packageInfo.packageName, null);
                // type 1 marks entries found among installed packages.
                pkg.type = 1;

                if (!containsApp(pkg)) {

                    // Look for a copy of the package in the themes directory
                    if (pkg.getSourceFile() == null && pkg.packageName != null && pkg.packageName.length() > 0) {
                        File pkgSrcFile = new File(ThemeHelper.getThemesDir(), ThemeHelper.toSafeName(pkg.packageName));
                        if (pkgSrcFile != null && pkgSrcFile.exists()) {
                            pkg.setSourceFile(pkgSrcFile);
                        }
                    }

                    apps.add(pkg);
                }
            }
        }

        return null;
    }

    protected void deliverResult(Void aVoid) {
        super.onPostExecute(aVoid);

        if (callback != null) {
            // The apps field itself is passed, so the callback receives the same list object the
            // task filled.
            callback.onAppsLoaded(apps);
        }
    }

    boolean containsApp(ThemePackage pkg) {
        for (ThemePackage app : apps) {
            // Keys are compared without regard to case in a linear scan, so each check grows with
            // the size of the list.
            if (app.getKey().equalsIgnoreCase(pkg.getKey())) {
                return true;
            }
        }
        return false;
    }

    // Classes +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public interface InstalledAppsCallback {
        void onAppsLoaded(ArrayList<ThemePackage> apps);
    }
}
