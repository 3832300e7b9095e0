package com.elbelix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Place holder row for the banner. The banner itself lives outside the list, in a frame of the
 * activity's root layout; attach() hands that frame over, and the proxy on screen keeps the frame
 * pinned over itself while the list scrolls. The proxy takes the frame's height, so the list leaves
 * room for the banner. When no proxy is on screen the frame is moved below the root's bottom edge.
 */
public class BannerProxy extends View {

    private static View bannerFrame;
    private static ViewGroup rootView;
    private static BannerProxy activeProxy;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            pin();
            return true;
        }
    };

    public BannerProxy(Context context) {
        super(context);
    }

    public BannerProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerProxy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hands over the banner frame and the root it is laid out in. The proxy on screen, if any,
     * takes the frame's height and pins it at once.
     */
    public static void attach(View frame, ViewGroup root) {
        bannerFrame = frame;
        rootView = root;
        if (activeProxy != null) {
            activeProxy.requestLayout();
            activeProxy.pin();
        } else {
            hideFrame();
        }
    }

    /**
     * Called when the banner row is recycled: no proxy holds the frame any longer, so it is moved
     * out of sight until a proxy is shown again.
     */
    public static void release() {
        if (activeProxy != null) {
            activeProxy.getViewTreeObserver().removeOnPreDrawListener(activeProxy.preDrawListener);
            activeProxy = null;
        }
        hideFrame();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (activeProxy != null && activeProxy != this) {
            activeProxy.getViewTreeObserver().removeOnPreDrawListener(activeProxy.preDrawListener);
        }
        activeProxy = this;
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (activeProxy == this) {
            activeProxy = null;
            hideFrame();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = bannerFrame != null ? bannerFrame.getHeight() : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Moves the frame so its top lines up with this proxy's top, both taken relative to the root.
     */
    protected void pin() {
        if (bannerFrame == null || rootView == null || activeProxy != this) {
            return;
        }
        if (getMeasuredHeight() != bannerFrame.getHeight()) {
            requestLayout();
        }
        int[] proxyLocation = new int[2];
        int[] rootLocation = new int[2];
        getLocationInWindow(proxyLocation);
        rootView.getLocationInWindow(rootLocation);
        int top = proxyLocation[1] - rootLocation[1];
        bannerFrame.setTranslationY(top - bannerFrame.getTop());
    }

    private static void hideFrame() {
        if (bannerFrame != null && rootView != null) {
            bannerFrame.setTranslationY(rootView.getHeight() - bannerFrame.getTop());
        }
    }
}
