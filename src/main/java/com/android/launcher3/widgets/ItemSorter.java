/*
 * Compares widget and shortcut items by their labels, ignoring case, and caches each label per
 * item so that a sort loads it only once; clear() empties the cache so that labels are loaded
 * again.
 */
package com.android.launcher3.widgets;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.launcher3.WidgetItem;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders a package's widgets and shortcuts by label, ignoring case. Labels are cached until
 * clear().
 */
public class ItemSorter implements Comparator<Object> {

    private final PackageManager packageManager;
    /**
     * The cache is keyed by the item object itself, so lookups depend on the item's equals and
     * hashCode.
     */
    private final HashMap<Object, String> labels = new HashMap<>();

    public ItemSorter(Context context) {
        packageManager = context.getPackageManager();
    }

    public void clear() {
        labels.clear();
    }

    private String labelOf(Object item) {
        String label = labels.get(item);
        if (label == null) {
            CharSequence loaded = null;
            if (item instanceof WidgetItem) {
                loaded = ((WidgetItem) item).info.loadLabel(packageManager);
            } else if (item instanceof ResolveInfo) {
                loaded = ((ResolveInfo) item).loadLabel(packageManager);
            }
            // Items of neither type, or with a null label, are cached and sorted as an empty
            // string, so they come first.
            label = loaded != null ? loaded.toString() : "";
            labels.put(item, label);
        }
        return label;
    }

    @Override
    public int compare(Object first, Object second) {
        return labelOf(first).compareToIgnoreCase(labelOf(second));
    }
}
