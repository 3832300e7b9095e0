/*
 * Scroller whose five-argument startScroll runs for the requested duration times durationScale,
 * truncated to an int; with scale 2.0 a 250 ms scroll lasts 500 ms, and 1.0 keeps it unchanged.
 */
package com.elbelix.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller{
    private double durationScale = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the requested duration by the configured factor
        super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
    }
}
