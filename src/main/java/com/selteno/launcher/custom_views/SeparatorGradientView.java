/*
 * Fills its whole area with a six-colour linear gradient built from colour resources. The drawable
 * is created once at construction, resized in onSizeChanged and painted in onDraw.
 */
package com.selteno.launcher.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.selteno.launcher.R;

public class SeparatorGradientView extends View {
    private GradientDrawable gradient;

    public SeparatorGradientView(Context context) {
        super(context);
        initGradient();
    }

    public SeparatorGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGradient();
    }

    public SeparatorGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGradient();
    }

    private void initGradient() {
        Context context = getContext();

        int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.gradient_separator_color_0),
                ContextCompat.getColor(context, R.color.gradient_separator_color_1),
                ContextCompat.getColor(context, R.color.gradient_separator_color_2),
                ContextCompat.getColor(context, R.color.gradient_separator_color_3),
                ContextCompat.getColor(context, R.color.gradient_separator_color_4),
                ContextCompat.getColor(context, R.color.gradient_separator_color_5),
        };

        // RIGHT_LEFT puts gradient_separator_color_0 at the right edge and color_5 at the left
        // edge, with the other colours spaced evenly between them.
        gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawable's bounds track the view size. Until the first size change they stay empty,
        // so nothing is drawn.
        gradient.setBounds(0, 0, w, h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        gradient.draw(canvas);
    }
}
