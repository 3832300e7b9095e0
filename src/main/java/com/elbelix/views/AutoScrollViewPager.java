package com.elbelix.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval once startAutoScroll is called, and goes
 * back to the first page after the last. A touch pauses the automatic scroll; it resumes when the
 * finger lifts. Page changes take the pager's normal duration times a factor, one for automatic
 * steps and one for swipes, applied through a DurationScroller.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * A swipe past either end does what ViewPager does: nothing.
     */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    /**
     * A swipe past the last page goes to the first one, and past the first to the last one.
     */
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DurationScroller scroller;

    private long interval;
    private boolean autoScrolling;
    private boolean pausedByTouch;
    private double autoScrollDurationFactor = 1.0;
    private double swipeScrollDurationFactor = 1.0;
    private boolean borderAnimation = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private float touchDownX;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setUpScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpScroller();
    }

    /**
     * ViewPager keeps its Scroller in a private field; it is swapped for a DurationScroller so the
     * page change duration can be scaled. If the field cannot be reached, pages still change at
     * ViewPager's own speed.
     */
    private void setUpScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScroller(getContext(), SCROLL_INTERPOLATOR);
            field.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    /**
     * Starts moving to the next page every delayTimeInMills ms, the first step after one interval.
     */
    public void startAutoScroll(int delayTimeInMills) {
        interval = delayTimeInMills;
        autoScrolling = true;
        handler.removeCallbacks(scrollStep);
        handler.postDelayed(scrollStep, interval);
    }

    private void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollStep);
    }

    public void setAutoScrollDurationFactor(double factor) {
        autoScrollDurationFactor = factor;
    }

    public void setSwipeScrollDurationFactor(double factor) {
        swipeScrollDurationFactor = factor;
    }

    /**
     * Whether the jump from the last page back to the first one (and a cycling swipe) animates.
     */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    protected void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        setDurationScale(autoScrollDurationFactor);
        int next = getCurrentItem() + 1;
        if (next >= count) {
            setCurrentItem(0, borderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    private void setDurationScale(double scale) {
        if (scroller != null) {
            scroller.setDurationScale(scale);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                setDurationScale(swipeScrollDurationFactor);
                if (autoScrolling) {
                    pausedByTouch = true;
                    stopAutoScroll();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    cycleAtBorder(ev.getX() - touchDownX);
                }
                if (pausedByTouch) {
                    pausedByTouch = false;
                    startAutoScroll((int) interval);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cycleAtBorder(float dx) {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1 || Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return;
        }
        int current = getCurrentItem();
        if (current == 0 && dx > 0) {
            setCurrentItem(count - 1, borderAnimation);
        } else if (current == count - 1 && dx < 0) {
            setCurrentItem(0, borderAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            handler.removeCallbacks(scrollStep);
            handler.postDelayed(scrollStep, interval);
        }
    }
}
