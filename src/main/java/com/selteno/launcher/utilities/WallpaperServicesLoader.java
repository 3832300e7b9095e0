/*
 * Background task that lists the installed wallpaper services. It keeps those whose application
 * ThemeHelper recognises as this app's own wallpaper package. They are passed to the callback on
 * the main thread as theme entries of type 2.
 */
package com.selteno.launcher.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.service.wallpaper.WallpaperService;

import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class WallpaperServicesLoader extends AsyncTask<Void, Void, Void> {
    Context context;
    WallpapersCallback callback;
    ArrayList<ThemePackage> services = new ArrayList<>();

    public WallpaperServicesLoader(Context context, WallpapersCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadWallpapers(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    protected Void loadWallpapers(Void... params) {
        PackageManager pm = context.getPackageManager();

        Intent i = new Intent(WallpaperService.SERVICE_INTERFACE);
        // Each ResolveInfo is one service, so an app with several wallpaper services adds several
        // entries with the same package name.
        List<ResolveInfo> list = pm.queryIntentServices(i, PackageManager.GET_META_DATA);

        for (ResolveInfo info : list) {
            // Entries without service or application info are skipped.
            if (info.serviceInfo != null && info.serviceInfo.applicationInfo != null) {
                if (ThemeHelper.isOwnWallpaperPackage(info.serviceInfo.applicationInfo)) {
                    ThemePackage service = new ThemePackage(
                            pm.getApplicationLabel(info.serviceInfo.applicationInfo).toString(),
                            info.serviceInfo.applicationInfo.packageName,
                            null);
                    service.type = 2;
                    services.add(service);
                }
            }
        }
        return null;
    }

    protected void deliverResult(Void aVoid) {
        super.onPostExecute(aVoid);

        // With a null callback the loaded list is dropped.
        if (callback != null) {
            callback.onWallpapersLoaded(services);
        }
    }

    public interface WallpapersCallback {
        void onWallpapersLoaded(ArrayList<ThemePackage> services);
    }
}
