/*
 * Plays a looping hint in which a hand image fades in, travels from the bottom-left corner of the
 * screen toward its centre, and fades out, while a mask view follows the hand. The loop starts
 * only after the first layout gives the hand a size, because the start and target positions come
 * from the root view's measured width and height. The three animators chain through end listeners.
 * They are kept in a list so that onDestroyView can stop the chain.
 */
package com.selteno.launcher.fragments.detailed_settings.hidden_apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.custom_views.hidden_apps_tutorial.HiddenAppsTutorialMaskView;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailedSettingsHiddenAppsHowToFragment extends BasicDetailedSettingsFragment {

    private HiddenAppsTutorialMaskView mask;

    private View handPointing;

    /**
     * The hand animators restart each other, so they run until onDestroyView cancels them.
     */
    private final List<Animator> handAnimators = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_detailed_settings_hidden_apps_how_to, container);
        setTitle(R.string.detailed_settings_hidden_apps_how_to_settings);

        handPointing = mRootView.findViewById(R.id.hand_pointing);
        mask = mRootView.findViewById(R.id.mask);

        //We need to listen for when the hand is layed out on the screen so that we
        //we are sure to have a width and height for it when the animation starts!
        handPointing.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {

                // A layout pass can report a zero size, so the listener stays registered until
                // both dimensions are non-zero. It then removes itself so that later layouts do
                // not start a second set of animators.
                if (handPointing.getWidth() != 0 && handPointing.getHeight() != 0) {
                    handPointing.removeOnLayoutChangeListener(this);

                    animateHandPointing();
                }
            }
        });

        return mRootView;
    }

    private void animateHandPointing() {

        final int rootViewWidth = mRootView.getWidth();
        final int rootViewHeight = mRootView.getHeight();

        // The hand's target is the centre of the root view. For a 1080 by 1920 root, it heads from
        // (0, 1920) toward (540, 960).
        final int midWidthX = (int) (rootViewWidth / 2.0f);
        final int midHeightY = (int) (rootViewHeight / 2.0f);

        handPointing.setX(0);
        handPointing.setY(rootViewHeight);
        // The hand starts invisible at the bottom-left, so nothing shows during the one-second
        // start delay.
        handPointing.setAlpha(0);

        // Places the mask so its right edge sits one gradient radius to the right of the hand's x.
        // With a mask 500 wide and a radius of 100, x is -400 and the right edge lands at 100. The
        // same offsets are reapplied on every move update.
        mask.setX(0 - mask.getWidth() + mask.getGradientRadius());
        mask.setY(rootViewHeight - mask.getGradientRadius());
        mask.setAlpha(1);

        // All three animators run over 0..1000, and each update listener passes that range to MathUtils.mapRange.
        final ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0, 1000);
        final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1000, 0);
        final ValueAnimator moveAnimator = ValueAnimator.ofFloat(0, 1000);
        handAnimators.addAll(Arrays.asList(fadeInAnimator, fadeOutAnimator, moveAnimator));

        fadeInAnimator.setDuration(200);
        // In one cycle, after a 1000 ms delay the fade-in takes 200 ms while the move takes 800
        // ms. The move therefore ends at 1800 ms and the fade-out runs to 2000 ms. The next cycle
        // then begins with the same delays.
        fadeInAnimator.setStartDelay(1000);
        fadeInAnimator.setInterpolator(new AccelerateInterpolator());
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float alpha = MathUtils.mapRange(Float.parseFloat(animation.getAnimatedValue().toString()), 0, 1, 0, 1000);

                handPointing.setAlpha(alpha);
            }
        });

        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float alpha = MathUtils.mapRange(Float.parseFloat(animation.getAnimatedValue().toString()), 0, 1, 0, 1000);

                handPointing.setAlpha(alpha);
            }
        });
        // When the fade-out ends, the move and the fade-in start again, so the sequence repeats
        // until onDestroyView cancels these animators.
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                moveAnimator.start();
                fadeInAnimator.start();
            }
        });

        moveAnimator.setDuration(800);
        moveAnimator.setStartDelay(1000);
        moveAnimator.setInterpolator(new AccelerateInterpolator());
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                float animateToX = MathUtils.mapRange(value, 0, midWidthX, 0, 1000);
                float animateToY = MathUtils.mapRange(value, rootViewHeight, midHeightY, 0, 1000);

                handPointing.setX(animateToX);
                handPointing.setY(animateToY);

                // The mask uses the same offsets as at its start position, so it keeps its place
                // relative to the hand throughout the move.
                mask.setX(animateToX - mask.getWidth() + mask.getGradientRadius());
                mask.setY(animateToY - mask.getGradientRadius());
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The fade-out begins only once the move has ended, and its own end listener then
                // restarts the move and the fade-in.
                fadeOutAnimator.start();
            }
        });

        // Move and fade-in start together, and their equal start delays keep them aligned on every
        // cycle.
        moveAnimator.start();
        fadeInAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screenName", "settings_hiddenApps_tutorial");
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The end listeners are removed first, because a cancelled animator still reports its end
        // and would start the next one. A new view starts the loop again from its first layout.
        for (Animator animator : handAnimators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // Cleared so that a later call to animateHandPointing for a new view does not add its
        // three animators to the stale ones.
        handAnimators.clear();
    }
}
