package com.selteno.launcher.model.alert;

import android.content.Context;
import android.content.Intent;

import com.selteno.launcher.cleaner.utils.CleanerAlertManager;

import java.util.Comparator;

/**
 * One home-screen cleaner alert. Its priority says how urgent it is for the device right now
 * (0 = not at all, 100 = most urgent); show() hands its intent to CleanerAlertManager.
 */
public abstract class Alert {

    protected final Context context;
    private Integer priority;

    public Alert(Context context) {
        this.context = context;
    }

    /**
     * Key under which the alert is remembered between shows.
     */
    public abstract String getAlertKey();

    protected abstract int computePriority();

    /**
     * The alert intent: its action, message and button text.
     */
    protected abstract Intent createIntent();

    public int getPriority() {
        if (priority == null) {
            int value;
            try {
                value = computePriority();
            } catch (RuntimeException e) {
                // e.g. no battery broadcast to read
                value = 0;
            }
            priority = Math.max(0, Math.min(100, value));
        }
        return priority;
    }

    public void show() {
        Intent intent = createIntent();
        intent.putExtra("EXTRA_EVENT_NAME_LOG", getAlertKey());
        CleanerAlertManager.getInstance().show(context, intent);
    }

    /**
     * Orders alerts from the least to the most urgent.
     */
    public static class PriorityComparator implements Comparator<Alert> {
        @Override
        public int compare(Alert first, Alert second) {
            return first.getPriority() < second.getPriority() ? -1
                    : (first.getPriority() == second.getPriority() ? 0 : 1);
        }
    }
}
