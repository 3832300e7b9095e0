/*
 * Runs the one-time smart-folder setup and reports completion to every waiting caller. All
 * requests go through one shared instance whose loading flag keeps a single run in flight.
 * Callbacks that arrive meanwhile are queued in pendingCallbacks and notified together when the
 * run ends. Stored preference flags choose the path. Users judged not new skip everything. A first
 * run reads, places, downloads and resizes folder icons. Later runs only resize the icons already
 * on disk.
 */
package com.android.launcher3.timmystudios.utilities.smartfolders;

import android.content.Context;
import android.os.Handler;

import com.android.launcher3.timmystudios.model.smart_folders.SmartFolder;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.dramerio.network.model.CacheFile;

import java.util.ArrayList;
import java.util.List;

public class SmartFolderLoader {

    // Singleton
    private static SmartFolderLoader INSTANCE = new SmartFolderLoader();
    /**
     * Callbacks waiting for the current run. addCallback fills the list and only clearPending
     * empties it.
     */
    private static List<Callback> pendingCallbacks = new ArrayList<>();
    private List<SmartFolder> folders;
    /**
     * True from the start of a run until its final callback. While it is set, further load calls
     * only queue their callback and return.
     */
    private boolean loading;

    private SmartFolderLoader() {
    }

    public static void load(Context context, Callback callback) {
        INSTANCE.loadSmartFolders(context, callback);
    }

    // This methods makes sure everything is added to the workspace before the screen is shown
    private void loadSmartFolders(final Context context, Callback callbackFromOriginalInitiator) {
        addCallback(callbackFromOriginalInitiator);
        if (loading) return;
        loading = true;

        // Once the not-new-user decision is recorded, every later load notifies at once and
        // returns.
        if (AppPreferences.isSmartFoldersNotUsedBecauseNotNewUser()) {
            // User is not a new user
            loading = false;
            notifyCallbacks();
            clearPending();

            return;
        }

        // The new-user check runs only once per install. The flag is set before checking, so the
        // check is not repeated whatever its result.
        if (!AppPreferences.isSmartFoldersFirstInstallChecked()) {
            AppPreferences.setSmartFoldersFirstInstallChecked(true);

            if (!AppUtils.isNewUser(context, context.getPackageName())) {
                // user is not new
                loading = false;
                AppPreferences.setSmartFoldersNotUsedBecauseNotNewUser(true);
                notifyCallbacks();
                clearPending();

                return;
            }
        }

        // The first full run chains its steps: read folders from assets, place them, download ad
        // icons, then resize them. Each step's callback starts the next. Only the final one clears
        // loading and marks the work as applied, so a run that never finishes is started again
        // from the beginning on a later load.
        if (!AppPreferences.isSmartFoldersFetchedAndApplied()) {
            final SmartFolders.ResizeCallback resizeCallback = new SmartFolders.ResizeCallback() {
                @Override
                public void onDone() {
                    loading = false;
                    AppPreferences.setSmartFoldersFetchedAndApplied(true);
                    notifyCallbacks();
                    SmartFolderLoader.finishAll();
                }
            };
            final SmartFolders.DownloadCallback downloadCallback = new SmartFolders.DownloadCallback() {
                @Override
                public void onResult(List<CacheFile> downloadedAdIcons) {
                    SmartFolders.resizeAdIcons(context, downloadedAdIcons, resizeCallback);
                }
            };
            final SmartFolders.WorkspaceCallback workspaceCallback = new SmartFolders.WorkspaceCallback() {
                @Override
                public void onDone() {
                    SmartFolders.downloadAdIcons(context, folders, downloadCallback);
                }
            };
            final SmartFolders.SmartFolderCallback smartFolderCallback = new SmartFolders.SmartFolderCallback() {
                @Override
                public void onResult(List<SmartFolder> smartFolders) {
                    // Stored on the instance so that, when the workspace step completes, the same
                    // list can be passed to downloadAdIcons.
                    INSTANCE.folders = smartFolders;
                    SmartFolders.addFoldersToWorkspace(context, INSTANCE.folders, workspaceCallback);
                }
            };

            // Handler() binds to the calling thread's Looper, so load must be called from a thread
            // that has one. After 8000 ms, if the chain is still running, the pending callbacks
            // are notified. loading and the queue are left as they are, and the chain keeps going.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Timeout folder placement if it hasn't placed yet
                    if (loading) {
                        notifyCallbacks();
                    }
                }
            }, 8000);

            SmartFolders.readSmartFolders(context, smartFolderCallback);
        } else {
            // Later runs skip placement and downloads, rescale only the icon files already stored,
            // and leave the applied flag alone.
            final SmartFolders.ResizeCallback resizeCallback = new SmartFolders.ResizeCallback() {
                @Override
                public void onDone() {
                    loading = false;
                    notifyCallbacks();
                    SmartFolderLoader.finishAll();
                }
            };
            final SmartFolders.IconListCallback iconListCallback = new SmartFolders.IconListCallback() {
                @Override
                public void onResult(List<CacheFile> cacheFiles) {
                    SmartFolders.resizeAdIcons(context, cacheFiles, resizeCallback);
                }
            };
            SmartFolders.listAdIcons(context, iconListCallback);
        }
    }

    private static void addCallback(Callback callback) {
        if (!pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback);
        }
    }

    private static void notifyCallbacks() {
        for (Callback callback : pendingCallbacks) {
            callback.onComplete();
        }
    }

    private static void clearPending() {
        pendingCallbacks.clear();
    }

    /*package*/
    static void finishAll() {
        clearPending();
    }

    public interface Callback {
        void onComplete();
    }
}
