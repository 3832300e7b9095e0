/*
 * Draws a filled, anti-aliased circle as the frame's background. setBackgroundColor only recolours
 * the paint and redraws, and onDraw paints the circle before the frame's own drawing.
 */
package com.selteno.launcher.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose background is a filled circle of the background colour, centred in the view.
 */
public class CircleFrameLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFrameLayout(Context context) {
        this(context, null);
    }

    public CircleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        // ViewGroups skip onDraw by default; without this line the circle would never be painted.
        setWillNotDraw(false);
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, e.g. a 120×80 view gets a circle of radius 40
        // centred at (60, 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        super.onDraw(canvas);
    }
}
