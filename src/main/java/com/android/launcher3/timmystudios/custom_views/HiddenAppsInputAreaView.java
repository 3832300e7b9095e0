/*
 * Sits in the launcher as a transparent touch area that opens a separate hidden-apps activity
 * after a swipe starting in the bottom-left corner. Size changes set the corner zone and the
 * required swipe length. The down event stores the start point, and the up event checks the zone
 * and the distance before launching the activity. The view registers as a drag listener so that a
 * drag-and-drop gesture cannot also count as this swipe.
 */
package com.android.launcher3.timmystudios.custom_views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.DragController;
import com.android.launcher3.DragSource;
import com.android.launcher3.Launcher;
import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.R;

public class HiddenAppsInputAreaView extends View implements DragController.DragListener {
    /**
     * Returned from ACTION_DOWN. If it is false, Android sends the rest of the gesture elsewhere,
     * so ACTION_UP never arrives and the swipe can't trigger.
     */
    private boolean consumeTouch = true;
    private float downX, downY;
    private Activity activity;
    private float edgeSize, swipeThreshold;
    private boolean touchEnabled = true;

    public HiddenAppsInputAreaView(Context context) {
        super(context);
        setup();
    }

    public HiddenAppsInputAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public HiddenAppsInputAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        if (isInEditMode()) {
            return;
        }

        // Requires an Activity context, since the view starts the activity and its transition
        // directly.
        activity = (Activity) getContext();

        // Start listening for drag and drop events
        Launcher launcher = Launcher.getLauncher();
        // With no launcher instance, drags are never reported and touchEnabled stays true.
        if (launcher != null) {

            launcher.getDragController().addDragListener(this);
        }
    }

    public boolean getConsumeTouchEvent() {
        return consumeTouch;
    }

    public void setConsumeTouchEvent(boolean consumeTouch) {
        this.consumeTouch = consumeTouch;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (isInEditMode()) {
            return;
        }

        // Both values are 30% of the width. For a 1000px-wide view, a swipe must start within
        // 300px of the left edge and 300px of the bottom, and travel at least 300px.
        edgeSize = width * 0.3f;
        swipeThreshold = width * 0.3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            result = consumeTouch;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (touchEnabled) {
                // The bottom bound uses the width-based edgeSize, so the corner zone is a square.
                if (downX <= edgeSize && downY >= getHeight() - edgeSize) {
                    // If we're dragging in the bottom left and can swipe far enough, launch the hidden apps activity.
                    float currentX = ev.getX();
                    float currentY = ev.getY();
                    // Straight-line distance between the down and up points, so a swipe in any
                    // direction counts once it is long enough.
                    float dragDistance = MathUtils.distance(downX, downY, currentX, currentY);
                    if (dragDistance >= swipeThreshold) {
                        try {
                            // The activity class is looked up by name at runtime. If the lookup or
                            // launch fails, the error is printed and result stays false.
                            Class hiddenAppsActivity = Class.forName("com.selteno.launcher.activities.HiddenAppsActivity");
                            Intent intent = new Intent(activity, hiddenAppsActivity);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.appear_from_bottom_left, R.anim.fade_out_hidden_apps);
                            result = consumeTouch;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // An up event that ends a launcher drag only re-enables swipes, so the drop itself
                // never launches the hidden apps.
                touchEnabled = true;
            }
        }

        return result;
    }

    @Override
    public void onDragStarted(DragSource drag, Object dragInfo, int dragAction) {
        touchEnabled = false;
    }

    @Override
    public void onDragEnd() {
    }
}
