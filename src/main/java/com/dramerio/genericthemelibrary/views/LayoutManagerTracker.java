package com.dramerio.genericthemelibrary.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Impression tracker for a RecyclerView's layout manager: while tracking, it checks the visible
 * positions twice a second and reports each position once per funnel through onItemVisible.
 */
public abstract class LayoutManagerTracker {

    private static final long CHECK_INTERVAL_MS = 500;

    private final Context context;
    private final RecyclerView.LayoutManager layoutManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> reported = new HashSet<>();
    private boolean tracking;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!tracking) return;
            reportVisibleItems();
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public LayoutManagerTracker(Context context, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
    }

    /** The funnel (screen) the impressions belong to. */
    protected abstract String getFunnel();

    /** An item has become visible for the first time in this funnel. */
    protected abstract void onItemVisible(int position);

    public void startTracking() {
        if (tracking) return;
        tracking = true;
        handler.post(check);
    }

    public void stopTracking() {
        tracking = false;
        handler.removeCallbacks(check);
    }

    /** Forgets the reported positions, so the visible items are reported again. */
    public void resetTracking() {
        reported.clear();
    }

    private void reportVisibleItems() {
        if (layoutManager == null || context == null) return;
        int first;
        int last;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            first = linear.findFirstVisibleItemPosition();
            last = linear.findLastVisibleItemPosition();
        } else {
            first = Integer.MAX_VALUE;
            last = -1;
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View child = layoutManager.getChildAt(i);
                if (child == null) continue;
                int position = layoutManager.getPosition(child);
                first = Math.min(first, position);
                last = Math.max(last, position);
            }
        }
        if (first == RecyclerView.NO_POSITION || last < first) return;
        String funnel = getFunnel();
        for (int position = first; position <= last; position++) {
            if (reported.add(funnel + "#" + position)) {
                onItemVisible(position);
            }
        }
    }
}
