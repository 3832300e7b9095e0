/*
 * Process-wide cache, keyed by provider ComponentName, that holds one WidgetPreview for each
 * widget requested. The first get for a provider loads the drawable and stores it, and later calls
 * return that same object. Both creation and lookup are synchronised.
 */
package com.android.launcher3.helper;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.launcher3.WidgetItem;

import java.util.HashMap;

/**
 * Widget previews by provider, loaded once: the provider's preview image, else its icon.
 */
public class WidgetPreviewCache {

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static WidgetPreviewCache instance;

    private final Context context;
    private final HashMap<ComponentName, WidgetPreview> previews = new HashMap<>();

    private WidgetPreviewCache(Context context) {
        // The application context is kept so that the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized WidgetPreviewCache getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetPreviewCache(context);
        }
        return instance;
    }

    /**
     * @return the widget's preview, null for an item without a provider
     */
    public synchronized WidgetPreview get(WidgetItem item) {
        if (item == null || item.provider == null) {
            return null;
        }
        WidgetPreview preview = previews.get(item.provider);
        if (preview == null) {
            Drawable drawable = null;
            // A failed load still produces a cached, empty WidgetPreview, so the load is not
            // retried for that provider.
            try {
                // A density of 0 asks the framework for its default density.
                drawable = item.info.loadPreviewImage(context, 0);
                if (drawable == null) {
                    drawable = item.info.loadIcon(context, 0);
                }
            } catch (Exception ignored) {
            }
            preview = new WidgetPreview(drawable);
            previews.put(item.provider, preview);
        }
        return preview;
    }
}
