/*
 * Process-wide executor that starts a new, numbered thread for every task, with no pooling or
 * reuse.
 */
package com.selteno.launcher.utilities;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadExecutor implements Executor {
    private static final NamedThreadExecutor instance = new NamedThreadExecutor();
    protected AtomicInteger threadCount = new AtomicInteger(1);

    private NamedThreadExecutor() {
    }

    public static NamedThreadExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable r) {
        // getAndIncrement gives each thread a unique name even under concurrent calls: the first
        // is "TmeThread #1", then "#2".
        String threadName = "TmeThread #" + threadCount.getAndIncrement();
        Thread t = new Thread(r, threadName);
        Log.v("TmeThread", "Spawn :" + threadName + " with priority " + t.getPriority());
        t.start();
    }
}
