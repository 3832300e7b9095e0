/*
 * Shrinks the view to scalePressed on touch down and animates it back to scaleUnpressed on release
 * or cancel, with durations and scales that layout attributes may override. A release inside the
 * bounds stores a copy of the up event in pendingEvent. The animator's end listener, registered in
 * init, hands that copy to the Action and recycles it, so the action runs after the spring-back
 * ends rather than at the moment of release.
 */
package com.dramerio.gummybutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dramerio.genericthemelibrary.views.clip_hierarchy.ClipHierarchyUtils;

/**
 * A container that shrinks while pressed and springs back when released; a release inside the
 * button runs its Action once the spring-back animation has ended.
 */
public class GummyButton extends FrameLayout implements ClipHierarchyUtils.ClipHierarchyTarget {

    /** What a tap on the button does. */
    public interface Action {
        void onAction(MotionEvent event);
    }

    private int durationXPressed = 100;
    private int durationXUnpressed = 250;
    private int durationYPressed = 100;
    private int durationYUnpressed = 250;
    private float scalePressed = 0.9f;
    private float scaleUnpressed = 1.0f;

    private final GummyButtonAnimator animator = new GummyButtonAnimator(this);
    private Action action;
    /**
     * Copy of the last up event that landed inside the button. It is held here until the end
     * listener passes it on and recycles it, or until a newer release replaces it.
     */
    private MotionEvent pendingEvent;

    public GummyButton(Context context) {
        super(context);
        init(null, 0);
    }

    public GummyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GummyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        setClickable(true);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    GummyButtonIds.Styleable.GummyButton, defStyleAttr, 0);
            try {
                durationXPressed = ta.getInt(GummyButtonIds.Styleable.GummyButton_durationXPressed, durationXPressed);
                durationXUnpressed = ta.getInt(GummyButtonIds.Styleable.GummyButton_durationXUnpressed, durationXUnpressed);
                durationYPressed = ta.getInt(GummyButtonIds.Styleable.GummyButton_durationYPressed, durationYPressed);
                durationYUnpressed = ta.getInt(GummyButtonIds.Styleable.GummyButton_durationYUnpressed, durationYUnpressed);
                scalePressed = ta.getFloat(GummyButtonIds.Styleable.GummyButton_scalePressed, scalePressed);
                scaleUnpressed = ta.getFloat(GummyButtonIds.Styleable.GummyButton_scaleUnpressed, scaleUnpressed);
            } finally {
                ta.recycle();
            }
        }
        // The listener takes the pending event and clears the field before calling the action. An
        // animation end that follows a press or a cancel finds nothing pending and does nothing,
        // so each release runs the action at most once.
        animator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(View view) {
                MotionEvent event = pendingEvent;
                pendingEvent = null;
                if (event == null) return;
                if (action != null) action.onAction(event);
                event.recycle();
            }
        });
    }

    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button neither shrinks nor runs its action; FrameLayout handles the event
        // instead.
        if (!isEnabled()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the current scale rather than from scaleUnpressed means a press
                // during a spring-back starts from wherever the view is.
                animator.animate(getScaleX(), scalePressed, getScaleY(), scalePressed,
                        durationXPressed, durationYPressed);
                return true;
            case MotionEvent.ACTION_UP:
                // The release position is in view coordinates: with a width of 200, x = 210 or x =
                // -5 counts as outside, so the button springs back without acting.
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight();
                animator.animate(getScaleX(), scaleUnpressed, getScaleY(), scaleUnpressed,
                        durationXUnpressed, durationYUnpressed);
                if (inside) {
                    // the action runs when the spring-back animation ends
                    if (pendingEvent != null) pendingEvent.recycle();
                    // The framework may reuse the dispatched event, so a copy is kept. An older
                    // unused copy is recycled first, so after two quick taps only the latest event
                    // reaches the action.
                    pendingEvent = MotionEvent.obtain(event);
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                animator.animate(getScaleX(), scaleUnpressed, getScaleY(), scaleUnpressed,
                        durationXUnpressed, durationYUnpressed);
                return true;
            default:
                // Returning true for every action, including down, keeps the later events of the
                // gesture coming to this view.
                return true;
        }
    }
}
