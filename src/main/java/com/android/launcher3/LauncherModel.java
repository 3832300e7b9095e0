/*
 * Builds the desktop from a single query over the favourites content provider and caches the
 * result until invalidate clears it. load turns each row into a folder, a widget or a shortcut,
 * and drops shortcuts whose component is listed as hidden. Desktop-container items go into the
 * returned list, while shortcuts with a non-negative container are attached to the folder with
 * that id. Both lists are sorted by screen, row and column. startLoader reads nothing itself; it
 * posts to the main thread and asks the running Launcher to reload.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.dramerio.db.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The desktop as stored in the favourites table: shortcuts and folders (with their contents) of
 * every screen, without the apps the user hid. Loaded on demand and kept until invalidated.
 */
public class LauncherModel {

    /**
     * Null means stale; getDesktopItems refills it, and every caller gets this same list until the
     * next invalidate.
     */
    private List<ItemInfo> desktopItems;

    /**
     * Marks loaded data as stale so the next load reads it again. The desktop is the only app
     * list the launcher shows, so a change to the apps also reloads it.
     */
    public synchronized void invalidate(boolean apps, boolean desktop) {
        // Both flags clear the same cache; invalidate(false, false) does nothing.
        if (apps || desktop) {
            desktopItems = null;
        }
    }

    /**
     * Loads what is stale and has the running Launcher show it, starting at the given screen
     * (-1001 keeps the current one).
     */
    public void startLoader(int screen, int flags) {
        // Posting to the main looper runs reloadDesktop on the UI thread whatever thread called,
        // and the Launcher is looked up when the runnable runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Launcher launcher = Launcher.getLauncher();
                // With no Launcher, or one that is finishing, nothing is reloaded here; the cache
                // is rebuilt on the next getDesktopItems anyway.
                if (launcher != null && !launcher.isFinishing()) {
                    launcher.reloadDesktop();
                }
            }
        });
    }

    /**
     * The desktop items of every screen, ordered by screen, row and column; folders carry their
     * shortcuts in order.
     */
    public synchronized List<ItemInfo> getDesktopItems(Context context) {
        // Runs under the object's lock, so two threads asking at once load only once.
        if (desktopItems == null) {
            desktopItems = load(context);
        }
        return desktopItems;
    }

    /**
     * "package/activity" of every app the user hid in the hidden-apps settings.
     */
    static HashSet<String> hiddenComponents() {
        HashSet<String> hidden = new HashSet<>();
        try {
            // blockingGet waits on the calling thread for the stored records. Keys join package
            // and activity with "/", the same form load builds from an intent's component, e.g.
            // "pkg/pkg.Main".
            for (AppSettingsInfo info : Database.loadAll(AppSettingsInfo.class).blockingGet()) {
                if (info.isHidden()) {
                    hidden.add(info.getPackageName() + "/" + info.getActivityName());
                }
            }
        } catch (Exception e) {
            // no settings stored yet: nothing is hidden
        }
        return hidden;
    }

    private static List<ItemInfo> load(Context context) {
        HashSet<String> hidden = hiddenComponents();
        List<ItemInfo> desktop = new ArrayList<>();
        HashMap<Long, FolderInfo> folders = new HashMap<>();
        List<ShortcutInfo> inFolders = new ArrayList<>();
        // No selection, so one pass returns every row: desktop items, folder contents and items of
        // other containers.
        Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
        // A missing cursor gives an empty desktop, which stays cached until the next invalidate.
        if (c == null) {
            return desktop;
        }
        try {
            // A missing column throws here and fails the whole load; the finally block still
            // closes the cursor.
            int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
            int typeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
            int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);
            int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
            int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
            int screenIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
            int cellXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
            int cellYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
            int spanXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
            int spanYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
            int smartIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SMART_FOLDER);
            int iconUrlIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_URL);
            int colorIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.FOLDER_COLOR);
            int widgetIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID);
            while (c.moveToNext()) {
                ItemInfo item;
                if (c.getInt(typeIndex) == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    folder.type = c.getInt(smartIndex);
                    folder.color = c.getInt(colorIndex);
                    item = folder;
                } else if (c.getInt(typeIndex) == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                    item = new LauncherAppWidgetInfo(c.getInt(widgetIndex));
                } else {
                    Intent intent;
                    try {
                        // Rows with a missing or unparsable intent string are skipped entirely.
                        intent = Intent.parseUri(c.getString(intentIndex), 0);
                    } catch (Exception e) {
                        continue;
                    }
                    // Only intents with an explicit component can match; shortcuts without one
                    // always stay.
                    if (intent.getComponent() != null && hidden.contains(
                            intent.getComponent().getPackageName() + "/" + intent.getComponent().getClassName())) {
                        // hidden apps are left off the desktop and out of folders
                        continue;
                    }
                    // Every type other than folder and widget ends up here, keeping its stored
                    // item type.
                    ShortcutInfo shortcut = new ShortcutInfo(intent, 0);
                    shortcut.itemType = c.getInt(typeIndex);
                    shortcut.iconUrl = c.getString(iconUrlIndex);
                    item = shortcut;
                }
                item.id = c.getLong(idIndex);
                item.title = c.getString(titleIndex);
                item.container = c.getLong(containerIndex);
                item.screenId = c.getLong(screenIndex);
                item.cellX = c.getInt(cellXIndex);
                item.cellY = c.getInt(cellYIndex);
                item.spanX = c.getInt(spanXIndex);
                item.spanY = c.getInt(spanYIndex);
                // Folders are indexed before placement, so their contents can be attached after
                // the loop whatever order the rows come in.
                if (item instanceof FolderInfo) {
                    folders.put(item.id, (FolderInfo) item);
                }
                // Items in any other container are kept only if they are shortcuts with a
                // container of 0 or more; folders and widgets outside the desktop are left out of
                // the list.
                if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    desktop.add(item);
                } else if (item instanceof ShortcutInfo && item.container >= 0) {
                    inFolders.add((ShortcutInfo) item);
                }
            }
        } finally {
            c.close();
        }
        // Screens are compared explicitly because they are longs; rows and then columns use
        // subtraction. Example: (screen 1, row 0, column 3) sorts before (screen 1, row 1, column
        // 0), and anything on screen 0 comes before screen 1.
        Comparator<ItemInfo> byPlace = new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo a, ItemInfo b) {
                if (a.screenId != b.screenId) {
                    return a.screenId < b.screenId ? -1 : 1;
                }
                if (a.cellY != b.cellY) {
                    return a.cellY - b.cellY;
                }
                return a.cellX - b.cellX;
            }
        };
        // Sorting before appending puts each folder's contents in grid order.
        Collections.sort(inFolders, byPlace);
        for (ShortcutInfo item : inFolders) {
            // A shortcut whose container matches no loaded folder is dropped.
            FolderInfo folder = folders.get(item.container);
            if (folder != null) {
                folder.contents.add(item);
            }
        }
        Collections.sort(desktop, byPlace);
        return desktop;
    }
}
