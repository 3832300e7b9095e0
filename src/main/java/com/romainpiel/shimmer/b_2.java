/*
 * Starts and stops one shimmer animation per instance on a view that is also a ShimmerViewBase.
 * a(view) builds an ObjectAnimator for gradientX, waiting for the view's setup callback when it
 * isn't set up yet; a() cancels it, and b() reports whether one is running. The animator field is
 * the shared state: it is set when the animation starts and cleared when it ends.
 */
package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

/**
 * Animates "gradientX" on a view that also implements ShimmerViewBase. The defaults repeat indefinitely (-1),
 * 1000 ms per pass, with no delay.
 */
public class b_2 {
    private ObjectAnimator animator;
    private Animator.AnimatorListener listener;
    private int repeatCount = -1;
    private long duration = 1000L;
    private long startDelay = 0L;
    /**
     * 0 sweeps gradientX from 0 up to the view width, 1 sweeps from the width down to 0; for a 300
     * px view that is 0 to 300 or 300 to 0.
     */
    private int direction = 0;

    public b_2() {
    }

    public <V extends View & ShimmerViewBase> void a(final V view) {
        // A call while an animation is running does nothing.
        if(!this.b()) {
            final Runnable runnable = new Runnable() {
                public void run() {
                    ((ShimmerViewBase)view).setShimmering(true);
                    // The width is read when the runnable runs, which after a deferred setup is
                    // the width at that later moment.
                    float start = (float)view.getWidth();
                    float end = 0.0F;
                    if(b_2.this.direction == 1) {
                        end = (float)view.getWidth();
                        start = 0.0F;
                    }

                    // ObjectAnimator drives the view through its setGradientX setter.
                    b_2.this.animator = ObjectAnimator.ofFloat(view, "gradientX", new float[]{end, start});
                    b_2.this.animator.setRepeatCount(b_2.this.repeatCount);
                    b_2.this.animator.setDuration(b_2.this.duration);
                    b_2.this.animator.setStartDelay(b_2.this.startDelay);
                    b_2.this.animator.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            ((ShimmerViewBase)view).setShimmering(false);
                            if(Build.VERSION.SDK_INT < 16) {
                                view.postInvalidate();
                            } else {
                                view.postInvalidateOnAnimation();
                            }

                            // Clearing the field lets b() return false and a later a(view) start a
                            // new animation.
                            b_2.this.animator = null;
                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    if(b_2.this.listener != null) {
                        b_2.this.animator.addListener(b_2.this.listener);
                    }

                    b_2.this.animator.start();
                }
            };
            ShimmerViewBase shimmer = (ShimmerViewBase)view;
            // When shimmer.isSetUp() is false, the start waits for the callback passed to
            // setAnimationSetupCallback; otherwise it runs at once.
            if(!shimmer.isSetUp()) {
                shimmer.setAnimationSetupCallback(new ShimmerViewHelper.AnimationSetupCallback() {
                    public void onSetupAnimation(View v) {
                        runnable.run();
                    }
                });
            } else {
                runnable.run();
            }

        }
    }

    public void a() {
        if(this.animator != null) {
            // Animator.cancel() also delivers onAnimationEnd, so the internal listener turns
            // shimmering off and clears the field.
            this.animator.cancel();
        }
    }

    public boolean b() {
        return this.animator != null && this.animator.isRunning();
    }
}
