// Stand-in for AVLoadingIndicatorView's Indicator (com.wang.avi, not served by the Maven registry): a Drawable
// that a subclass draws with the given Paint and moves with the animators it creates.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class Indicator extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> animators;

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    /** The listener is attached to the animator each time the indicator starts. */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    @Override
    public void start() {
        if (animators == null) {
            animators = onCreateAnimators();
        }
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
            animator.removeAllUpdateListeners();
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            animator.removeAllUpdateListeners();
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Sets the paint's alpha in this stub, unlike AVLoadingIndicatorView's Indicator, which
        // only stores the value for getAlpha.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Applies the filter to the paint in this stub, unlike AVLoadingIndicatorView's Indicator,
        // which ignores it.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT in this stub, unlike AVLoadingIndicatorView's Indicator, which
        // reports OPAQUE.
        return PixelFormat.TRANSLUCENT;
    }
}
