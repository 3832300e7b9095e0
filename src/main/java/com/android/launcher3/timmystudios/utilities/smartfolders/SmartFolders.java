/*
 * Implements the steps of the smart-folder setup; each step reports through its own callback
 * interface so SmartFolderLoader can chain them. readSmartFolders parses folder definitions from a
 * bundled JSON asset and drops apps that are not installed. addFoldersToWorkspace removes earlier
 * smart folders and writes new folder and shortcut rows to the launcher database. downloadAdIcons
 * fetches ad icons into the app's ad_icons directory, listAdIcons finds icons already there, and
 * resizeAdIcons rescales them to the launcher icon size. readSmartFolders runs on the caller's
 * thread. The RxJava steps work on the io scheduler and call back on the main thread. Every step
 * also calls back on failure, with an empty list or plain completion, so the next step still runs.
 */
package com.android.launcher3.timmystudios.utilities.smartfolders;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ScreenDb;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.timmystudios.activities.FolderAdActivity;
import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.android.launcher3.timmystudios.model.smart_folders.SmartFolder;
import com.android.launcher3.timmystudios.model.smart_folders.SmartFolderAd;
import com.android.launcher3.timmystudios.model.smart_folders.SmartFolderAdsContainer;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.android.launcher3.dramerio.utilities.BitmapUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramerio.network.ServiceFactory;
import com.dramerio.network.model.CacheFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmartFolders {

    /**
     * Runs synchronously on the caller's thread. Lines are re-joined with newlines and parsed by
     * Gson into SmartFolder objects, and setId is called on each folder left after filtering,
     * before the callback. Any exception, from a missing asset to malformed JSON, yields an empty
     * list instead.
     */
    public static void readSmartFolders(Context context, SmartFolderCallback callback) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("smart_folders.json")));

            // do reading, usually loop until end of file reading
            StringBuilder jsonBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line).append("\n");
            }
            reader.close();

            Type type = new TypeToken<ArrayList<SmartFolder>>() {
            }.getType();

            Gson gson = new Gson();
            List<SmartFolder> smartFolders = gson.fromJson(jsonBuilder.toString(), type);
            filterInstalledApps(context, smartFolders);

            for (SmartFolder smartFolder : smartFolders) {
                smartFolder.setId();
            }

            if (callback != null) {
                callback.onResult(smartFolders);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(new ArrayList<SmartFolder>());
            }
        }
    }

    /**
     * Modifies the list in place. It removes each app whose package is not installed, then removes
     * every folder left with no apps, including folders that listed none to begin with. Removals
     * are first marked in boolean arrays and then done from the highest index down, so the indices
     * still to be visited stay valid. Example: for apps [a, b, c] with only b missing, remove is
     * [false, true, false], and the backward pass deletes index 1.
     */
    private static void filterInstalledApps(Context context, List<SmartFolder> smartFolders) {
        boolean[] removeSmartFolder = new boolean[smartFolders.size()];

        for (int sfi = 0; sfi < smartFolders.size(); sfi++) {
            SmartFolder smartFolder = smartFolders.get(sfi);
            List<String> packages = smartFolder.getApps();
            if (packages.size() != 0) {
                boolean[] remove = new boolean[packages.size()];
                for (int fi = 0; fi < packages.size(); fi++) {
                    String appPackage = packages.get(fi);
                    boolean appExists = AppUtils.isAppInstalled(context, appPackage);
                    if (!appExists) {
                        remove[fi] = true;
                    }
                }

                for (int fi = packages.size() - 1; fi >= 0; fi--) {
                    if (remove[fi]) {
                        packages.remove(fi);
                    }
                }

                if (packages.size() == 0) {
                    removeSmartFolder[sfi] = true;
                }
            } else {
                removeSmartFolder[sfi] = true;
            }
        }

        for (int sfi = smartFolders.size() - 1; sfi >= 0; sfi--) {
            if (removeSmartFolder[sfi]) {
                smartFolders.remove(sfi);
            }
        }
    }

    /**
     * Builds one merged stream holding a download for every ad of every folder that has an ad
     * container and ad list, then collects the results with toList. An empty folder list, or no
     * ads at all, gives an empty list on success. An error from any download reaches onError,
     * which replaces the whole result with an empty list, so the resize step then gets no files.
     */
    public static void downloadAdIcons(Context context, List<SmartFolder> folders, final DownloadCallback callback) {
        Observable<CacheFile> iconDownloads = Observable.empty();

        // This is the same directory listAdIcons reads, so a later run finds these files.
        String basePath = context.getFilesDir().getAbsolutePath() + "/ad_icons";

        for (SmartFolder folder : folders) {
            SmartFolderAdsContainer adsContainer = folder.getAdsContainer();
            if (adsContainer != null) {
                List<SmartFolderAd> ads = adsContainer.getAds();
                if (ads != null) {
                    for (SmartFolderAd ad : ads) {
                        String url = ad.getIconUrl();
                        // Each file is stored under basePath and named from the ad's icon file
                        // name.
                        iconDownloads = iconDownloads.mergeWith(ServiceFactory.download(url, url, basePath, String.valueOf(ad.getIconFileName())).toObservable());
                    }
                }
            }
        }

        // subscribeOn runs the downloads on the io scheduler. observeOn delivers the result to the
        // main thread, where the callback runs.
        iconDownloads
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CacheFile>>() {

                    @Override
                    public void onSuccess(List<CacheFile> iconCacheFiles) {
                        if (callback != null) {
                            callback.onResult(iconCacheFiles);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(new ArrayList<CacheFile>());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Rebuilds the list of icon files from whatever ad_icons holds, one CacheFile per entry, on
     * the io scheduler. Anything thrown while listing, including iterating a null result from
     * listFiles when the directory does not exist, reaches onError and gives an empty list.
     */
    public static void listAdIcons(final Context context, final IconListCallback callback) {
        Single
                .create(new SingleOnSubscribe<List<CacheFile>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<CacheFile>> emitter) throws Exception {
                        String path = context.getFilesDir().getAbsolutePath() + "/ad_icons";
                        File dir = new File(path);
                        File[] files = dir.listFiles();
                        List<CacheFile> cacheFiles = new ArrayList<>();
                        for (File file : files) {
                            cacheFiles.add(new CacheFile(file, file.getAbsolutePath()));
                        }

                        emitter.onSuccess(cacheFiles);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CacheFile>>() {

                    @Override
                    public void onSuccess(List<CacheFile> iconCacheFiles) {
                        if (callback != null) {
                            callback.onResult(iconCacheFiles);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(new ArrayList<CacheFile>());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Decodes each file scaled to the square launcher icon size from a new DeviceProfile and saves
     * the result over the same path, so files are rescaled in place. Success and error both end in
     * onDone, so the caller finishes even if a decode or save fails partway. Files handled before
     * the failure stay rewritten.
     */
    public static void resizeAdIcons(final Context context, final List<CacheFile> cacheFiles, final ResizeCallback callback) {
        Single
                .create(new SingleOnSubscribe<EmptyResult>() {
                    @Override
                    public void subscribe(SingleEmitter<EmptyResult> emitter) throws Exception {
                        DeviceProfile grid = new DeviceProfile(context);
                        for (CacheFile cacheFile : cacheFiles) {
                            String path = cacheFile.getFile().getAbsolutePath();
                            IconSaver.save(BitmapUtils.decodeScaled(path, grid.iconSize, grid.iconSize), path);
                        }

                        emitter.onSuccess(new EmptyResult());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<EmptyResult>() {

                    @Override
                    public void onSuccess(EmptyResult o) {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Does all of its database work on the io scheduler, and ends in onDone on both success and
     * error.
     */
    public static void addFoldersToWorkspace(final Context context, final List<SmartFolder> folders, final WorkspaceCallback callback) {
        Single
                .create(new SingleOnSubscribe<EmptyResult>() {
                    @Override
                    public void subscribe(SingleEmitter<EmptyResult> emitter) throws Exception {
                        // Setup vars and empty cells
                        DeviceProfile grid = new DeviceProfile(context);
                        int cellCountY = grid.countY;
                        int cellCountX = grid.countX;
                        // Passed as the lowest allowed row, so smart folders land only in the
                        // bottom two rows of a screen. With countY 5, rows 3 and 4 qualify, and
                        // findFreeCell moves on to later screens when those rows are full.
                        int smartFolderMinY = grid.countY - 2;
                        // Desktop items become the occupied-cell list for placement. All in-folder
                        // rows are loaded once so that old smart folders can be deleted together
                        // with their contents.
                        List<ItemPlacer.CellItem> cellItems = ItemPlacer.loadDesktopItems(context);
                        List<ShortcutInfo> shortcutInfos = loadFolderItems(context);
                        // Remove old smart folders;
                        Iterator<ItemPlacer.CellItem> iterator = cellItems.iterator();
                        while (iterator.hasNext()) {
                            ItemPlacer.CellItem cellItem = iterator.next();
                            // Only folders flagged with smart folder 1 are removed; other folders
                            // stay. Removing the entry from cellItems frees its cell for the new
                            // folders.
                            if (cellItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER && cellItem.smartFolder == 1) {
                                // Found old smart folder, remove everything associated
                                FolderInfo folderInfo = new FolderInfo();
                                folderInfo.id = cellItem.id;
                                for (ShortcutInfo shortcutInfo : shortcutInfos) {
                                    // A shortcut belongs to this folder when its container equals
                                    // the folder's id.
                                    if (shortcutInfo.container == folderInfo.id) {
                                        folderInfo.contents.add(shortcutInfo);
                                    }
                                }
                                ScreenDb.deleteFolder(context, folderInfo);
                                iterator.remove();
                            }
                        }
                        // Read after the deletions, then shared by every insertItem call, each of
                        // which appends any new screen id to it.
                        List<Long> screenIds = ScreenDb.getScreenIds(context);
                        List<AppSettingsInfo> appSettingsInfos = AppUtils.getAppSettingsInfoList(context);
                        // Create a folder for each smart folder that has apps or ads
                        for (SmartFolder smartFolder : folders) {
                            List<String> folderApps = smartFolder.getApps();
                            SmartFolderAdsContainer adsContainer = smartFolder.getAdsContainer();
                            List<SmartFolderAd> folderAds = adsContainer != null ? adsContainer.getAds() : null;
                            // && binds tighter than ||, so a folder qualifies with either a
                            // non-empty app list or a non-empty ad list.
                            if (folderApps != null && folderApps.size() > 0 || folderAds != null && folderAds.size() > 0) {
                                // Create and store a folder item based on smart folder
                                FolderInfo folderInfo = new FolderInfo();
                                folderInfo.type = 1;
                                // folderInfo.id is used as the shortcuts' container only after
                                // insertItem has added the folder to the database. The cell it
                                // returns joins cellItems so the next folder avoids it.
                                folderInfo.setTitle(smartFolder.getCategory());
                                // Add folder to cell list
                                cellItems.add(ItemPlacer.insertItem(context, folderInfo, cellItems, screenIds, cellCountY, cellCountX,
                                        -1, -1, smartFolderMinY, -1, -1, -1, -1, -1));
                                // Position of the next shortcut inside the folder, row by row.
                                int rank = 0;
                                if (folderApps != null) {
                                    // Iterate folder items
                                    for (String packageName : folderApps) {
                                        // package name to app component
                                        for (AppSettingsInfo appSettingsInfo : appSettingsInfos) {
                                            // Every AppSettingsInfo with this package adds a
                                            // shortcut, so a package listed with several
                                            // activities yields several shortcuts. A package with
                                            // no match adds none.
                                            if (appSettingsInfo.getPackageName().equals(packageName)) {
                                                // package name found in app components
                                                try {
                                                    // Build intent for the application
                                                    // including component for the intent.
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_MAIN);
                                                    intent.setClassName(appSettingsInfo.getPackageName(), appSettingsInfo.getActivityName());
                                                    // Find the app id
                                                    long appId = AppUtils.getAppItemId(context, packageName);
                                                    // The shortcut's slot in the folder comes from rank:
                                                    // column rank % cellCountX, row rank / cellCountX.
                                                    // With cellCountX 4, rank 5 goes to column 1, row 1.
                                                    // A failure anywhere in this try skips the app
                                                    // without advancing rank.
                                                    ShortcutInfo shortcutInfo = new ShortcutInfo(intent, appId);
                                                    // Add the shortcut to the folder in the database
                                                    ScreenDb.addItemToDatabase(context, shortcutInfo, folderInfo.id, 0, rank % cellCountX, rank / cellCountX);
                                                    rank++;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Ad shortcuts follow the apps and continue the same rank
                                // sequence.
                                if (folderAds != null) {
                                    for (SmartFolderAd folderAd : folderAds) {
                                        String deepLinkUrl = folderAd.getDeepLink();
                                        String linkUrl = folderAd.getUrl();
                                        // Build an intent that opens the ad activity
                                        Intent intent = new Intent();
                                        // Each ad opens FolderAdActivity in this package, which
                                        // gets the deep link and URL as extras.
                                        // FLAG_ACTIVITY_NO_ANIMATION suppresses the launch
                                        // transition.
                                        intent.setClassName(context.getPackageName(), FolderAdActivity.class.getName());
                                        intent.putExtra(FolderAdActivity.KEY_DEEP_LINK, deepLinkUrl);
                                        intent.putExtra(FolderAdActivity.KEY_URL, linkUrl);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        // Built with id argument 0, with the ad's title and icon
                                        // URL set directly on it.
                                        ShortcutInfo shortcutInfo = new ShortcutInfo(intent, 0);
                                        shortcutInfo.title = folderAd.getTitle();
                                        shortcutInfo.iconUrl = folderAd.getIconUrl();
                                        // Add the shortcut to the folder in the database
                                        ScreenDb.addItemToDatabase(context, shortcutInfo, folderInfo.id, 0, rank % cellCountX, rank / cellCountX);
                                        rank++;
                                    }
                                }
                            }
                        }


                        emitter.onSuccess(new EmptyResult());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<EmptyResult>() {

                    @Override
                    public void onSuccess(EmptyResult o) {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Reads every favorites row and keeps those whose container is neither -1, the desktop nor the
     * hotseat, recording only id and container. addFoldersToWorkspace matches that container
     * against folder ids. Errors are printed, and the rows read so far are returned.
     */
    public static List<ShortcutInfo> loadFolderItems(Context context) {
        List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        Cursor c = null;
        final ContentResolver cr = context.getContentResolver();
        try {
            c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
            if (c != null) {
                final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
                final int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
                while (c.moveToNext()) {
                    long id = c.getLong(idIndex);
                    long container = c.getLong(containerIndex);
                    if (container != -1 &&
                            container != LauncherSettings.Favorites.CONTAINER_DESKTOP &&
                            container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                        ShortcutInfo shortcutInfo = new ShortcutInfo();
                        shortcutInfo.id = id;
                        shortcutInfo.container = container;
                        shortcutInfos.add(shortcutInfo);
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shortcutInfos;
    }

    /**
     * Receives the filtered folders, or an empty list if reading or parsing failed.
     */
    public interface SmartFolderCallback {
        void onResult(List<SmartFolder> smartFolders);
    }

    /**
     * Receives the downloaded icon files, or an empty list after any download error.
     */
    public interface DownloadCallback {
        void onResult(List<CacheFile> iconCacheFiles);
    }

    public interface IconListCallback {
        void onResult(List<CacheFile> iconCacheFiles);
    }

    /**
     * Called once the resize step ends, whether or not it succeeded.
     */
    public interface ResizeCallback {
        void onDone();
    }

    /**
     * Called once placement ends, whether or not it succeeded.
     */
    public interface WorkspaceCallback {
        void onDone();
    }


    /**
     * Placeholder value for Singles that only signal completion, since an RxJava 2 Single cannot
     * emit null.
     */
    private static class EmptyResult {
    }
}
