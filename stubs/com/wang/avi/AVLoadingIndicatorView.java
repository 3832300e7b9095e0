// Stand-in for AVLoadingIndicatorView (com.wang.avi, not served by the Maven registry): a view that draws an
// Indicator and runs it while it is shown. The layout names the indicator class in app:indicatorName and
// its colour in app:indicatorColor.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String indicatorName = null;
        int color = Color.WHITE;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("indicatorName".equals(name)) {
                    indicatorName = attrs.getAttributeValue(i);
                } else if ("indicatorColor".equals(name)) {
                    int colorRes = attrs.getAttributeResourceValue(i, 0);
                    color = colorRes != 0 ? context.getResources().getColor(colorRes, context.getTheme())
                            : attrs.getAttributeIntValue(i, Color.WHITE);
                }
            }
        }
        setIndicator(createIndicator(indicatorName));
        indicator.setColor(color);
    }

    private void setIndicator(Indicator d) {
        if (indicator != null) {
            indicator.stop();
            indicator.setCallback(null);
        }
        indicator = d;
        indicator.setCallback(this);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        updateAnimation();
        invalidate();
    }

    /**
     * This stub takes only a full class name and throws IllegalArgumentException when that class
     * is not found, and a null name throws NullPointerException from Class.forName. The library
     * instead puts com.wang.avi.indicators in front of a name with no dot, logs an error for a
     * class it cannot find, and shows its default BallPulseIndicator when the name is missing or
     * not found.
     */
    private static Indicator createIndicator(String className) {
        try {
            return (Indicator) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no indicator " + className, e);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.save();
        indicator.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /** Runs the indicator only while the view is attached and shown. */
    private void updateAnimation() {
        if (indicator == null) {
            return;
        }
        if (isAttachedToWindow() && isShown()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }
}
