/*
 * Start screen variant that asks for consent. After the intro it fades the intro out, fades the
 * agreement text in and pops up a shimmering agree button. Pressing agree records consent and
 * requests the open interstitial. Once the ad shows or fails, it initialises libraries, sets up
 * the launcher and may start the booster on the first run; closing the ad triggers the boost.
 * Unlike the other variant, setupLauncher runs only after agreement, and pressing back during the
 * intro just ends the animation.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerButton;
import com.evvario.RootActivity;
import com.dramerio.genericthemelibrary.gdpr.GdprService;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.tmelib.TmeInterstitialCallback;

public class LauncherStartNonGDPRScreenFragment extends LauncherStartScreenFragment {
    /**
     * Alpha range for fades. Animators run over 0..1000, and MathUtils.mapRange maps that progress onto
     * these alphas.
     */
    private final float MIN_ALPHA = 0.0f;
    private final float MAX_ALPHA = 1.0f;
    private final int MIN_ANIMATED_VALUE = 0;
    private final int MAX_ANIMATED_VALUE = 1000;
    private final int FADE_OUT_INTRO_DURATION = 1000;
    private final int FADE_IN_AGREE_DURATION = 500;

    /**
     * Timeline after endAnimation: the intro fades out over the first 1000 ms, the agreement fades
     * in from 1200 to 1700 ms (1000 + 200 delay, then 500 ms), and the button's pop-up is offset
     * by 1000 ms.
     */
    private final int DELAY_FADE = 200;
    private final int DELAY_BUTTON_APPEAR_ANIMATION = 1000;

    private View agreeLayout;
    protected TextView paragraphTwo;
    protected ShimmerButton btnAgree;

    /**
     * This function will be called from the system when creating this fragments inner views and
     * layouts
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * inflate views
         * */
        layout = inflater.inflate(R.layout.activity_start_non_gdpr_new, container, false);
        agreeLayout = findViewById(R.id.agree_layout);
        paragraphTwo = findViewById(R.id.tv_paragraph_two);
        btnAgree = findViewById(R.id.btn_agree);
        // Kept hidden until endAnimation makes it visible together with its pop-up animation.
        btnAgree.setVisibility(View.GONE);

        // Lets links inside the second paragraph respond to taps.
        paragraphTwo.setMovementMethod(LinkMovementMethod.getInstance());

        /*
         * set listeners
         * */
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on the application object implementing GdprService; the cast throws
                // otherwise.
                final GdprService gdprService = (GdprService) getApplicationContext();
                final RootActivity activity = (RootActivity) getActivity();

                // Consent is stored before the ad is requested, so it is kept even if the ad flow
                // never reaches onSubmitBtnPressed.
                gdprService.markAgreed();

                showOpenInterstitial(new TmeInterstitialCallback() {
                    @Override
                    public void onShow() {
                        Log.v("Ads", "Interstitial open onShow");

                        try{
                            // Runs directly inside the ad callback; any throwable from the setup
                            // is swallowed so the ad flow goes on.
                            onSubmitBtnPressed();
                        } catch (Throwable  thr){}
                    }

                    @Override
                    public void onError() {
                        Log.v("Ads", "Interstitial open onError");
                        // With no ad available the same setup runs, so agreement still proceeds
                        // without an ad.
                        try{
                            onSubmitBtnPressed();
                        } catch (Throwable  thr){}
                    }

                    @Override
                    public void onDismissed() {
                        Log.v("Ads", "Interstitial open onDismissed");
                        super.onDismissed();
                    }

                    @Override
                    public void onClosed() {
                        Log.v("Ads", "Interstitial open onClosed");
                        // boost shortly after the interstitial is closed
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Set only when onSubmitBtnPressed started a boost screen with
                                // dont_boost on, so this delayed call is what starts its boost.
                                if (boostFragment != null){
                                    boostFragment.boost();
                                }
                            }
                        }, 500);
                    }
                });


            }

        });


        /*
         * set button shimmer animator
         * */
        Shimmer shimmer = new Shimmer();
        // The shimmer starts while the button is still hidden, so it is already running when the
        // button appears.
        shimmer.start(btnAgree);

        /*
         * return layout
         * */
        return layout;
    }

    /**
     * Called from intro animation abstract class
     */
    @Override
    protected void endAnimation() {
        // Any throwable, for example from a missing view, is swallowed and leaves the screen as it
        // was.
        try{
            super.endAnimation();
            // Earlier view animations are cleared so they do not overlap with the fades and the
            // button pop-up started below.
            if(paragraphTwo != null)
                paragraphTwo.clearAnimation();
            if(btnAgree != null)
                btnAgree.clearAnimation();

            // The current alpha is captured so the fade starts from wherever the intro layout is
            // instead of jumping to full opacity first.
            final float introAlpha =   introAnimationLayout.getAlpha();
            /*
             * animate intro animation fade out
             * */
            ValueAnimator introFadeOutAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE,
                    MAX_ANIMATED_VALUE);
            introFadeOutAnimator.setDuration(FADE_OUT_INTRO_DURATION);
            introFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // mapRange turns the 0..1000 progress into an alpha between the captured
                    // introAlpha and MIN_ALPHA.
                    float value = MathUtils.mapRange((int) valueAnimator.getAnimatedValue(),
                            introAlpha,
                            MIN_ALPHA,
                            MIN_ANIMATED_VALUE,
                            MAX_ANIMATED_VALUE);
                    introAnimationLayout.setAlpha(value);
                }
            });
            introFadeOutAnimator.start();

            // As with the intro, the fade-in starts from the layout's current alpha and heads to
            // MAX_ALPHA.
            final float alpha =agreeLayout.getAlpha();
            /*
             * animate agree layout fade in
             * */
            ValueAnimator agreeFadeInAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
            // Starts 1200 ms after this call (1000 ms fade-out plus a 200 ms gap), so the
            // agreement appears only after the intro has faded.
            agreeFadeInAnimator.setStartDelay(FADE_OUT_INTRO_DURATION + DELAY_FADE);
            agreeFadeInAnimator.setDuration(FADE_IN_AGREE_DURATION);
            agreeFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    float value = MathUtils.mapRange((int) valueAnimator.getAnimatedValue(),
                            alpha,
                            MAX_ALPHA,
                            MIN_ANIMATED_VALUE,
                            MAX_ANIMATED_VALUE);
                    agreeLayout.setAlpha(value);
                }
            });
            agreeFadeInAnimator.start();

            /*
             * load button appear animation and start it
             * */
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_up_fast);
            // The pop-up begins at 1000 ms, about when the intro fade-out finishes and 200 ms
            // before the agreement text starts fading in.
            animation.setStartOffset(DELAY_BUTTON_APPEAR_ANIMATION);
            btnAgree.startAnimation(animation);
            btnAgree.setVisibility(View.VISIBLE);

        } catch (Throwable ignore) {}
    }

    @Override
    public boolean onBackPressed() {
        // During the intro, back ends the animation so the agreement appears and returns false;
        // otherwise the base behaviour decides.
        if (animationOn){
            endAnimation();
            return false;
        } else {
            return super.onBackPressed();
        }
    }
    /**
     * On submit button pressed
     */
    protected void onSubmitBtnPressed() {
        // don't integrate libraries if there is no activity
        FragmentNavigator navigator = getActivitySafe();
        if (navigator == null) {
            return;
        }

        // initialize libraries
        GdprService gdprService = (GdprService) getApplicationContext();
        // Relies on the application implementing GdprService; the libraries are initialised first,
        // and only then is the agreement reported.
        gdprService.initLibs(7);
        gdprService.reportAgreement();

        // setup launcher
        setupLauncher();

        // boost device
        if (!AppPreferences.isDeviceFirstBoost() && !AppPreferences.isRateNotificationSent()) {
            // The flag is set before the booster starts, so a later call finds it set and skips
            // this block; false makes the boost screen wait for onClosed to boost.
            AppPreferences.setDeviceFirstBoost(true);
            this.startBooster(false);
        }
    }
}
