/*
 * Tells registered listeners when a drag starts and ends, and keeps one dragging flag between the
 * two calls. startDrag sets the flag and calls every listener. endDrag returns early unless the
 * flag is set, so repeated end calls after one start reach the listeners only once.
 */
package com.android.launcher3;

import java.util.ArrayList;

/**
 * Tracks the drag of a desktop item and tells its listeners when one starts and ends.
 */
public class DragController {

    public interface DragListener {
        void onDragStarted(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    public static final int DRAG_ACTION_MOVE = 0;

    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private boolean dragging;

    public void addDragListener(DragListener listener) {
        // A listener that is already registered is not added again, so it is called once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startDrag(DragSource source, Object info, int dragAction) {
        dragging = true;
        // Listeners are called from a copy of the list, so a listener may register another one
        // during the callback.
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStarted(source, info, dragAction);
        }
    }

    public void endDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
    }
}
