/*
 * Draws a ring arc whose sweep and colour callers set. Each setter stores its value and
 * invalidates; onDraw fits the largest square inside the padding, centres it, and strokes the arc
 * from the top.
 */
package com.selteno.launcher.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring: an arc of the solid colour that starts at the top and sweeps clockwise
 * by the given angle, in degrees.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float sweepAngle;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        // A 4 dp stroke, converted to pixels with the display density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setSolidColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc is inset by half the stroke width so the stroke stays inside the square instead
        // of being cut at its edges.
        float inset = paint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // E.g. a 100×60 view with no padding and an 8 px stroke gives size 60, left 20, top 0 and
        // bounds (24, 4, 76, 56).
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, -90f, sweepAngle, false, paint);
    }
}
