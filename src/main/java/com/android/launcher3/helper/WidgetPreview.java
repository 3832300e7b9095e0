package com.android.launcher3.helper;

import android.graphics.drawable.Drawable;

/**
 * The picture shown for a widget in the widget list; empty for shortcuts and widgets without one.
 */
public class WidgetPreview {

    public final Drawable drawable;

    public WidgetPreview(Drawable drawable) {
        this.drawable = drawable;
    }

    public static WidgetPreview empty() {
        return new WidgetPreview(null);
    }

    public boolean isEmpty() {
        return drawable == null;
    }
}
