// Stand-in for SmileyLoadingView (cn.refactor.smileyloadingview, not served by the Maven registry): a loading
// view that draws a smile and turns it around the face while it runs.
package cn.refactor.smileyloadingview.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SmileyLoadingView extends View {

    private static final long TURN_MILLIS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF face = new RectF();
    private ValueAnimator animator;
    private float angle;

    public SmileyLoadingView(Context context) {
        this(context, null);
    }

    public SmileyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Turns the smile once. */
    public void start() {
        start(0);
    }

    /** Turns the smile once and then repeatCount more times. */
    public void start(int repeatCount) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_MILLIS);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(repeatCount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        face.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The mouth: the lower third of the face, turned by the animation.
        canvas.drawArc(face, 30f + angle, 120f, false, paint);
        // The eyes stay in place above it.
        canvas.drawPoint(cx - radius / 2.5f, cy - radius / 3f, paint);
        canvas.drawPoint(cx + radius / 2.5f, cy - radius / 3f, paint);
    }
}
