package com.android.launcher3;

import android.content.ComponentName;

/**
 * Decides which widgets and shortcuts the widget list offers.
 */
public interface WidgetFilter {

    boolean accept(ComponentName componentName);
}
