package com.dramerio.genericthemelibrary.views.clip_hierarchy;

import android.graphics.Rect;

/**
 * Tells whether a view is wholly shown inside the clipping of its parents (e.g. a list item
 * fully scrolled into view).
 */
public class ClipHierarchyUtils {

    /** A view whose visibility within its parents can be checked (every View fits). */
    public interface ClipHierarchyTarget {
        boolean getLocalVisibleRect(Rect r);

        int getWidth();

        int getHeight();
    }

    public static boolean isWithinParentBounds(ClipHierarchyTarget target) {
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) return false;
        Rect visible = new Rect();
        return target.getLocalVisibleRect(visible)
                && visible.width() == target.getWidth()
                && visible.height() == target.getHeight();
    }
}
