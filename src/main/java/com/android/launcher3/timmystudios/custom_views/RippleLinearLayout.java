/*
 * Provides a LinearLayout that paints an expanding, fading circle behind its children. startRipple
 * cancels any running ripple, then starts two animators. One grows the radius and slides the
 * centre from the touch point to the middle of the view. The other lowers the alpha near the end
 * of the ripple. Both animators drive the view through its public setters and call invalidate, and
 * onDraw paints the circle from the current fields. An optional listener hears the start and end
 * of the growth and the end of the fade.
 */
package com.android.launcher3.timmystudios.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class RippleLinearLayout extends LinearLayout {
    /**
     * Paint alpha (0–255) for the circle, changed only by startRipple and the fade animator.
     * cancelRipple does not reset it.
     */
    private int alpha;
    private ValueAnimator alphaAnimator;
    /**
     * Only the radius is reset on cancel, so a stale centre does no harm because a zero-radius
     * circle draws nothing.
     */
    private int centerX = -1, centerY = -1;
    private int duration;
    private Paint paint;
    private int radius;
    private ObjectAnimator rippleAnimator;
    private RippleListener listener;

    public enum RippleMode {
        FIT, FILL
    }

    public interface RippleListener {
        void onRippleStart();
        void onRippleEnd();
        void onFadeEnd();
    }

    public RippleLinearLayout(Context context) {
        super(context);
        init();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default, and without this call the circle would never be
        // painted.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public void setRippleColor(int color) {
        paint.setColor(color);
    }

    public void startRipple(int x, int y, int endAlpha, int startAlpha,
                            int rippleDuration, RippleMode rippleMode, final RippleListener listener) {
        // Cancelling a started animator also fires its onAnimationEnd, so the previous ripple's
        // listener still gets its end callbacks before the new one replaces it.
        cancelRipple();
        duration = rippleDuration;
        this.listener = listener;
        alpha = startAlpha;
        centerX = x;
        centerY = y;
        // ObjectAnimator finds setRadius, setCenterX and setCenterY by these property names, so
        // renaming or hiding those setters stops the animation. The end size is read now, so a
        // view with no layout yet gets a zero-radius ripple.
        rippleAnimator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("radius", 0, (int) getRippleRadius(rippleMode)), PropertyValuesHolder.ofInt("centerX", x, getWidth() / 2), PropertyValuesHolder.ofInt("centerY", y, getHeight() / 2));
        rippleAnimator.setDuration(rippleDuration);
        rippleAnimator.setInterpolator(new DecelerateInterpolator());
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (listener != null) {
                    listener.onRippleStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onRippleEnd();
                }
            }
        });
        rippleAnimator.start();

        // The fade takes 1.5/4 of the ripple time and starts after 3.8/4 of it. With 400 ms, it
        // begins at 380 ms and lasts 150 ms, so it overlaps the end of the growth and finishes at
        // 530 ms.
        int fadeDuration = Math.round((1.5f * rippleDuration) / 4);
        alphaAnimator = ValueAnimator.ofInt(startAlpha, endAlpha);
        alphaAnimator.setDuration(fadeDuration);
        alphaAnimator.setStartDelay(Math.round((3.8f * rippleDuration) / 4));
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = Integer.parseInt(animation.getAnimatedValue().toString());
                invalidate();
            }
        });

        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onFadeEnd();
                }
            }
        });

        alphaAnimator.start();
    }

    public void cancelRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }

        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }

        radius = 0;
        invalidate();
    }

    private double getRippleRadius(RippleMode rippleMode) {
        int width = getWidth();
        int height = getHeight();

        if (rippleMode == RippleMode.FIT) {
            // For a 300×400 view, FIT gives 150 (half the shorter side) and FILL gives 250 (half
            // the diagonal). The centre ends in the middle, so FILL covers the corners.
            return Math.min(width, height) / 2.0;
        } else {
            return Math.sqrt((width * width) + (height * height)) / 2.0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setAlpha(alpha);
        // Drawn before super.onDraw, and the children are drawn after onDraw, so the circle sits
        // behind them.
        canvas.drawCircle(centerX, centerY, radius, paint);
        super.onDraw(canvas);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCenterX(int value) {
        centerX = value;
        invalidate();
    }

    public void setCenterY(int value) {
        centerY = value;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public int getCurrentRippleAlpha() {
        return alpha;
    }
}
