package com.selteno.launcher.custom_views.ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Draws one ripple: a circle of the ripple colour that grows from a touch point until it covers
 * the whole view, telling its listener when it starts, ends or is cancelled.
 */
public class RippleView extends View {

    public enum RippleType {
        /**
         * The circle grows until it reaches the view's farthest corner.
         */
        FILL
    }

    public interface RippleListener {
        void onStart();

        void onEnd();

        void onCancel();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleColor = Color.WHITE;
    private float centerX;
    private float centerY;
    private float radius;
    private ValueAnimator animator;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * Starts a ripple at (x, y) growing from startRadius, drawn with the given alpha (0..255), over
     * durationMs. A ripple already running is cancelled first.
     */
    public void startRipple(int x, int y, int startRadius, int alpha, int durationMs, RippleType type,
                            final RippleListener listener) {
        reset();
        centerX = x;
        centerY = y;
        radius = startRadius;
        paint.setColor(rippleColor);
        paint.setAlpha(alpha);

        float endRadius = getEndRadius(x, y, type);
        animator = ValueAnimator.ofFloat(startRadius, Math.max(startRadius, endRadius));
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Changes the running ripple's total time, keeping how far it has grown.
     */
    public void setDuration(int durationMs) {
        if (animator != null && animator.isRunning()) {
            float fraction = animator.getAnimatedFraction();
            animator.setDuration(durationMs);
            animator.setCurrentPlayTime((long) (fraction * durationMs));
        }
    }

    /**
     * Stops any ripple and clears the drawing.
     */
    public void reset() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        radius = 0;
        invalidate();
    }

    private float getEndRadius(int x, int y, RippleType type) {
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
