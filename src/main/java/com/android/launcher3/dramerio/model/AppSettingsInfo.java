package com.android.launcher3.dramerio.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Per-app settings stored in the database (hidden, locked and when it was last hidden), one row
 * per launchable activity. The id is derived from the component, so a freshly listed app and its
 * stored row share it. A new object without arguments is the "add" placeholder of the hidden apps
 * list.
 */
public class AppSettingsInfo {

    public static final String INVALID_PACKAGE_NAME = "INVALID_PACKAGE_NAME";
    public static final String INVALID_ACTIVITY_NAME = "INVALID_ACTIVITY_NAME";

    public Long _id;
    public String packageName = INVALID_PACKAGE_NAME;
    public String activityName = INVALID_ACTIVITY_NAME;
    public boolean hidden;
    public boolean locked;
    public long lastHiddenTime;

    public AppSettingsInfo() {
    }

    public AppSettingsInfo(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this._id = idFor(packageName, activityName);
    }

    public AppSettingsInfo(AppSettingsInfo copy) {
        this._id = copy._id;
        copy(copy);
    }

    /**
     * Copies the stored settings and names, keeping this object's id.
     */
    public void copy(AppSettingsInfo other) {
        packageName = other.packageName;
        activityName = other.activityName;
        hidden = other.hidden;
        locked = other.locked;
        lastHiddenTime = other.lastHiddenTime;
    }

    /**
     * A stable positive id for a component (64-bit FNV-1a of "package/activity").
     */
    public static long idFor(String packageName, String activityName) {
        String key = packageName + "/" + activityName;
        long hash = 0xcbf29ce484222325L;
        for (int i = 0; i < key.length(); i++) {
            hash ^= key.charAt(i);
            hash *= 0x100000001b3L;
        }
        return hash & Long.MAX_VALUE;
    }

    public Long get_id() {
        return _id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getLastHiddenTime() {
        return lastHiddenTime;
    }

    public void setLastHiddenTime(long lastHiddenTime) {
        this.lastHiddenTime = lastHiddenTime;
    }

    /**
     * Orders apps by their label, ignoring case; apps without a label sort by package name.
     */
    public static class AppComparator implements Comparator<AppSettingsInfo> {

        private final PackageManager packageManager;
        private final HashMap<String, String> labels = new HashMap<>();

        public AppComparator(Context context) {
            packageManager = context.getPackageManager();
        }

        private String labelOf(AppSettingsInfo info) {
            String key = info.packageName + "/" + info.activityName;
            String label = labels.get(key);
            if (label == null) {
                label = info.packageName != null ? info.packageName : "";
                try {
                    CharSequence loaded = packageManager.getActivityInfo(
                            new ComponentName(info.packageName, info.activityName), 0).loadLabel(packageManager);
                    if (loaded != null) {
                        label = loaded.toString();
                    }
                } catch (Exception ignored) {
                }
                labels.put(key, label);
            }
            return label;
        }

        @Override
        public int compare(AppSettingsInfo first, AppSettingsInfo second) {
            return labelOf(first).compareToIgnoreCase(labelOf(second));
        }
    }
}
