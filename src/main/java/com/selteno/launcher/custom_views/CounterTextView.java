/*
 * Shows an animated number. startCounter drives a ValueAnimator from one value to another, and
 * each frame's value is formatted with the current DecimalFormat plus the suffix and set as the
 * text. A new counter cancels the previous one, and detaching from the window cancels the running
 * one.
 */
package com.selteno.launcher.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.DecimalFormat;

/**
 * A text view that counts a number up (or down) to a value, shown with its decimal format and a
 * suffix such as " MB" or "°C".
 */
public class CounterTextView extends AppCompatTextView {

    private DecimalFormat decimalFormat = new DecimalFormat("0");
    private String suffix = "";
    private ValueAnimator counterAnimator;

    public CounterTextView(Context context) {
        super(context);
    }

    public CounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        // A null format is ignored, so showValue always has a format to use.
        if (decimalFormat != null) {
            this.decimalFormat = decimalFormat;
        }
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix != null ? suffix : "";
    }

    /**
     * Counts from one value to another over the given time, in milliseconds.
     */
    public void startCounter(long duration, float from, float to) {
        // Cancelling first keeps two animators from writing the text at once.
        if (counterAnimator != null) {
            counterAnimator.cancel();
        }
        // Shows the start value at once, before the animator's first frame.
        showValue(from);
        counterAnimator = ValueAnimator.ofFloat(from, to);
        counterAnimator.setDuration(duration);
        counterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showValue((float) animation.getAnimatedValue());
            }
        });
        counterAnimator.start();
    }

    private void showValue(float value) {
        // With the default "0" format and the suffix " MB", 12.6 shows as "13 MB".
        setText(decimalFormat.format(value) + suffix);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates to a view that is no longer in a window.
        if (counterAnimator != null) {
            counterAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
