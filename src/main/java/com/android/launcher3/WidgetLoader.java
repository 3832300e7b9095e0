package com.android.launcher3;

import com.android.launcher3.helper.WidgetPreview;
import com.android.launcher3.widgets.WidgetPackage;

/**
 * Fills a widget package's title and icon, once per package.
 */
public interface WidgetLoader {

    /**
     * @param preview     the preview of the package's first widget
     * @param immediately load now rather than later
     */
    void load(String packageName, WidgetPreview preview, boolean immediately, WidgetPackage widgetPackage);
}
