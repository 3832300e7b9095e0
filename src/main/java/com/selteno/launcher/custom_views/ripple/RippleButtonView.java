/*
 * Turns a press into a two-stage ripple over four full-size overlay children: two ripple views and
 * two solid backgrounds in translucent white. A touch down starts the first ripple at the finger.
 * The second ripple starts when both the first ripple has ended and the finger has lifted,
 * whichever comes later. When it ends, both backgrounds fade and the listener's onFinished fires
 * once if the press is still live. Moving outside the bounds or a cancel clears the press and
 * fades the first background, at once or when the first ripple ends. Shared flags link the touch
 * events with the ripple and animator callbacks.
 */
package com.selteno.launcher.custom_views.ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.util.MathUtils;

import java.util.ArrayList;

public class RippleButtonView extends ConstraintLayout
{

    private RippleView firstRipple;
    private RippleView secondRipple;

    private View firstBackground;
    private View secondBackground;

    private int color1;
    private int color2;
    /**
     * Set by whichever comes first of the finger lifting and the first ripple ending; whichever
     * comes second sees it true and starts the second ripple.
     */
    private boolean released;

    private Rect bounds;
    /**
     * True from a touch down until the finger leaves the bounds, a cancel, or the action fires;
     * only while it is true does a finished fade call the listener.
     */
    private boolean pressed;

    private ActionListener action;

    /**
     * rippleFinished says the first ripple has ended, so an exit can fade at once; cancelPending
     * says an exit came earlier, so onEnd must fade instead.
     */
    private boolean rippleFinished;
    private boolean cancelPending;

    public interface ActionListener
    {
        void onFinished();
    }


    public RippleButtonView(Context context)
    {
        super(context);
        initialize();
    }

    public RippleButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public RippleButtonView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {
        Context context = getContext();

        firstRipple = new RippleView(context);
        // ConstraintSet links views by id, so each child needs a distinct id within this layout.
        firstRipple.setId(2);

        secondRipple = new RippleView(context);
        secondRipple.setId(3);

        firstBackground = new View(context);
        firstBackground.setId(4);

        secondBackground = new View(context);
        secondBackground.setId(5);


        // Later children draw on top, so each background covers its own ripple, and the second
        // pair covers the first.
        addView(firstRipple);
        addView(firstBackground);
        addView(secondRipple);
        addView(secondBackground);

        // A 0 x 0 size with all four sides constrained lets each child stretch to fill the parent.
        // Each child gets its own params, as each holds that child's layout widget.
        firstRipple.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        secondRipple.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        firstBackground.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        secondBackground.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));


        pinToParent(firstRipple);
        pinToParent(secondRipple);
        pinToParent(firstBackground);
        pinToParent(secondBackground);

        // Alpha 70 of 255 for the first stage and 100 for the second, so the second stage reads
        // brighter.
        color1 = ColorUtils.setAlphaComponent(Color.WHITE, 70);
        firstRipple.setRippleColor(color1);
        firstBackground.setBackgroundColor(color1);

        color2 = ColorUtils.setAlphaComponent(Color.WHITE, 100);
        secondRipple.setRippleColor(color2);
        secondBackground.setBackgroundColor(color2);

        // Backgrounds stay invisible until their ripple ends and one is swapped in.
        firstBackground.setAlpha(0f);
        secondBackground.setAlpha(0f);


    }

    private void pinToParent(View view)
    {
        ConstraintSet c = new ConstraintSet();
        // Cloning the current constraints keeps the pins made for earlier children when this set
        // is applied.
        c.clone(this);
        c.connect(view.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        c.connect(view.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        c.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        c.connect(view.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        c.applyTo(this);
    }

    public void setAction(ActionListener action)
    {
        this.action = action;
    }

    public void setColor1(int color)
    {
        this.color1 = color;
        firstRipple.setRippleColor(color);
        firstBackground.setBackgroundColor(color);
    }

    public void setColor2(int color)
    {
        this.color2 = color;
        secondRipple.setRippleColor(color);
        secondBackground.setBackgroundColor(color);
    }

    /**
     * Every fade started by animateAlpha, kept so the next touch down can cancel any still
     * running.
     */
    private ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The framework reuses the original event after dispatch, so a copy is kept for the
            // second ripple that may start later from onEnd.
            final MotionEvent downEvent = MotionEvent.obtain(event);

            released = false;
            rippleFinished = false;
            cancelPending = false;

            firstBackground.setAlpha(0f);
            secondBackground.setAlpha(0f);

            firstRipple.reset();
            secondRipple.reset();

            firstRipple.setAlpha(0f);
            secondRipple.setAlpha(0f);

            for (ValueAnimator animator : animators)
            {
                try
                {
                    animator.cancel();
                } catch (Exception ignored) {}
            }

            animators.clear();
            // Set once the old fades are cancelled, so their end listeners do not fire the action.
            pressed = true;

            // Bounds are in parent coordinates, matching the move test below, which shifts the
            // touch by getLeft and getTop.
            bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
            firstRipple.setAlpha(1f);

            // The ripple's peak alpha is the colour's own alpha, 70 by default.
            int alpha = Color.alpha(color1);
            firstRipple.startRipple((int) event.getX(), (int) event.getY(), 0, alpha, 300, RippleView.RippleType.FILL, new RippleView.RippleListener()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onEnd()
                {
                    // The solid background replaces the finished ripple, so the filled state stays
                    // while the finger is down.
                    firstBackground.setAlpha(1f);
                    firstRipple.reset();
                    firstRipple.setAlpha(0f);

                    // If the finger already lifted, the second ripple starts from the saved down
                    // position; otherwise the flag lets ACTION_UP start it.
                    if (released)
                    {
                        startSecondRipple(downEvent);
                    } else
                    {
                        released = true;
                    }

                    // An exit during the ripple is handled only now: the just-shown background
                    // fades, and rippleFinished stays false.
                    if (cancelPending)
                    {
                        animateAlpha(firstBackground, 150);
                    } else
                    {
                        rippleFinished = true;
                    }
                }

                @Override
                public void onCancel()
                {

                }
            });

            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            pressed = false;

            // A cancel after the first ripple ends fades right away; one during it is left for
            // onEnd.
            if (rippleFinished)
            {
                firstRipple.setDuration(150);
                animateAlpha(firstBackground, 150);
            } else
            {
                cancelPending = true;
            }

            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // With the view at left 100, top 50 and width 200, a move to local x 250 gives 350,
            // past the right edge at 300, so it counts as outside.
            boolean contained = bounds.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY());

            // Only the first move out fades; later ones would restart the fade at full alpha.
            if (!contained && pressed)
            {
                pressed = false;

                if (rippleFinished)
                {
                    animateAlpha(firstBackground, 150);
                } else
                {
                    cancelPending = true;
                }
            }

            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // released true here means the first ripple already ended, so the second starts at the
            // lift point.
            if (released)
            {
                startSecondRipple(event);
            } else
            {
                firstRipple.setDuration(200);
                released = true;
            }

            return true;
        }


        // Every other action goes unconsumed.
        return false;
    }

    /**
     * Coordinates come from the saved down event or the up event, whichever event triggered the
     * start.
     */
    private void startSecondRipple(MotionEvent event)
    {
        secondRipple.setAlpha(1f);

        int alpha = Color.alpha(color2);
        secondRipple.startRipple((int) event.getX(), (int) event.getY(), 0, alpha, 300, RippleView.RippleType.FILL, new RippleView.RippleListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onEnd()
            {
                secondBackground.setAlpha(1f);

                secondRipple.reset();
                secondRipple.setAlpha(0f);

                // Two fades end, but the first to end while pressed clears the flag, so onFinished
                // runs once.
                animateAlpha(firstBackground, 200);
                animateAlpha(secondBackground, 200);
            }

            @Override
            public void onCancel()
            {
            }
        });
    }

    private void animateAlpha(final View view, int duration)
    {
        // An integer progress from 0 to 1000 is turned into the view's alpha through
        // MathUtils.mapRange on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, 1000);
        animators.add(animator);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (int) animation.getAnimatedValue();
                float alpha = MathUtils.mapRange(value, 1f, 0f, 0f, 1000f);
                view.setAlpha(alpha);
            }
        });


        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                // Checking pressed means fades from an exit or cancel, where pressed is already
                // false, never trigger the action.
                if (pressed && action != null)
                {
                    pressed = false;
                    action.onFinished();
                }
            }
        });

        animator.start();

    }
}
