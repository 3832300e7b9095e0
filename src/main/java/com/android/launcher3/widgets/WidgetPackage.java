package com.android.launcher3.widgets;

import android.graphics.drawable.Drawable;

import com.android.launcher3.helper.WidgetPreview;

/**
 * The widgets and shortcuts of one app, grouped in the widget list.
 */
public class WidgetPackage {

    public final String packageName;
    public CharSequence title;
    public Drawable icon;
    public WidgetPreview preview;
    /** Largest span {x, y} among the package's widgets. */
    public int[] spanInfo;

    public WidgetPackage(String packageName) {
        this.packageName = packageName;
        this.title = packageName;
    }
}
