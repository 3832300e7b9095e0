/*
 * Draws a pill-shaped track and fills it from the left by the fraction currentStep/stepCount of
 * its width. setCurrentStep animates shownFraction from its current value to the new target and
 * redraws on each frame. onDraw reads only shownFraction, so the bar shows the animated value
 * rather than currentStep. A change to the duration takes effect on the next setCurrentStep.
 */
package com.android.launcher3.util.crosspromo.tryquiz;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar split into steps; the filled part grows to the current step with an animation.
 */
public class StepProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Kept at 1 or more, so the division in setCurrentStep never has a zero divisor.
     */
    private int stepCount = 1;
    private int currentStep;
    /**
     * Fraction from 0 to 1 that is currently drawn; it is changed only by the animator.
     */
    private float shownFraction;
    private int progressDuration = 300;
    private ValueAnimator animator;

    public StepProgressBar(Context context) {
        this(context, null);
    }

    public StepProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.DKGRAY);
    }

    public void setStepCount(int stepCount) {
        // Neither clamps currentStep nor re-animates, so the fill keeps its old fraction until the
        // next setCurrentStep.
        this.stepCount = Math.max(1, stepCount);
        invalidate();
    }

    public void setCurrentStep(int step) {
        // Clamped to 0..stepCount; for example, with 5 steps, 7 becomes 5 (target 1.0) and 2 gives
        // a target of 0.4.
        currentStep = Math.max(0, Math.min(stepCount, step));
        float target = (float) currentStep / stepCount;
        // Cancelling first stops two animators writing shownFraction; the new one starts wherever
        // the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(shownFraction, target);
        animator.setDuration(progressDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setBackgroundTint(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setProgressTint(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressDuration(int millis) {
        progressDuration = millis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as the corner radius gives fully rounded ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // Nothing is drawn at zero; a fill narrower than the bar's height is still drawn with the
        // same radius.
        if (shownFraction > 0) {
            rect.set(0, 0, getWidth() * shownFraction, getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
