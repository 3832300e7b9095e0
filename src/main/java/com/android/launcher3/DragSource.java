package com.android.launcher3;

/**
 * A view that items can be dragged from.
 */
public interface DragSource {
}
