package com.selteno.launcher.widgets.appnext;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide runner for the weather and actions work: one background thread that runs jobs in
 * order, and the main thread for UI updates.
 */
public class BackgroundTasks {

    private static BackgroundTasks instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BackgroundTasks() {
    }

    public static synchronized BackgroundTasks getInstance() {
        if (instance == null) {
            instance = new BackgroundTasks();
        }
        return instance;
    }

    public void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
