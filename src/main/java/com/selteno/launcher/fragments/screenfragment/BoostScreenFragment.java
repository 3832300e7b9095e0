/*
 * Runs a memory-boost screen: it reads memory info, calls MemoryBooster, and plays a rocket Lottie
 * animation with a segmented circular progress indicator that fades in, advances and fades out.
 * When the rocket animation ends, it swaps to a result layout showing available, total and
 * released RAM, and shows the close button and ads. Animator callbacks chain the stages (Lottie
 * update → fade-in → progress segments → fade-out). The segment animators share the intervals,
 * duration, delay and saved colour play-time fields. Closing either pops back or, when started
 * with EXTRA_START_LAUNCHER_WHEN_DONE, clears the screen and opens the Launcher activity from
 * onDestroy.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.cleaner.utils.SystemInfo;
import com.selteno.launcher.custom_views.CircleFrameLayout;
import com.selteno.launcher.custom_views.CircleProgressView;
import com.selteno.launcher.custom_views.CounterTextView;
import com.selteno.launcher.utilities.MemoryBooster;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerButton;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.detection.DefaultStatusChecker;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.genericthemelibrary.views.ScreenFragment;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoostScreenFragment extends ScreenFragment {

    /**
     * Location keys handed to the native and banner ad configs built in loadAds.
     */
    public static final String AD_NATIVE_LOCATION = "BatteryBooster";
    public static final String AD_BANNER_LOCATION = "BatteryBooster";

    /**
     * Boolean argument keys read in onViewCreated; both default to false when absent or when no
     * arguments bundle exists.
     */
    public static final String EXTRA_START_LAUNCHER_WHEN_DONE = "extra_start_launcher_when_done";
    public static final String EXTRA_DONT_BOOST = "dont_boost";

    private LottieAnimationView lottieAnimationView;
    private ConstraintLayout postBoostLayout;
    private TextView loadingPercentageTextView;
    private TextView totalRamTextView;
    private TextView availableRamTextView;
    private CounterTextView releasedRamTextView;
    private CircleFrameLayout circleBackgroundView;
    private CircleProgressView circleProgressView;
    private View progressLayout;

    /**
     * Current colour animators for the active progress segment; they are recreated at each segment
     * start and cancelled at its end.
     */
    private ValueAnimator backgroundColorAnimator;
    private ValueAnimator circleProgressColorAnimator;

    private Random random = new Random();

    private ViewGroup fragmentContainer;
    private ShimmerButton mButtonClose;
    private ViewGroup mAdBanner;
    /**
     * Bounds of the ad containers, captured once from their first layout after an ad becomes
     * ready.
     */
    private Rect mAdBannerRect = new Rect();
    private ViewGroup mAdNative;
    private Rect mAdNativeRect = new Rect();
    /**
     * Set by the ad callbacks and read once when the rocket animation ends, to choose the result
     * layout and whether the screen closes by itself.
     */
    private boolean mAdNativeLoaded = false;
    private boolean mAdBannerLoaded = false;

    /**
     * Written by animateCircleProgress before any segment animator starts, and read by the colour
     * animator factories to size their durations.
     */
    private int intervals;
    private long duration;
    private long delay;

    /**
     * 0 until a pause captures the Lottie progress, then 1 once the animation has ended; the value
     * 1 stops onPause from logging a second event.
     */
    private float elapsedPercentage = 0;
    /**
     * Play positions saved at each segment end so the next segment's colour animators resume the
     * gradient instead of restarting it.
     */
    private long backgroundColorAnimatorTime = 0;
    private long circleProgressColorAnimatorTime = 0;

    /**
     * Every ValueAnimator here runs over the integers 0..1000, which MathUtils.mapRange then turns
     * into alpha, angle or percentage values.
     */
    private final int MIN_ANIMATED_VALUE = 0;
    private final int MAX_ANIMATED_VALUE = 1000;
    private final float MIN_ALPHA_CIRCLE_PROGRESS_VIEW = 0F;
    private final float MAX_ALPHA_CIRCLE_PROGRESS_VIEW = 1F;
    private final long DELAY_CIRCLE_PROGRESS_VIEW_FADE = 500;
    private final long DURATION_CIRCLE_PROGRESS_VIEW_FADE = 400;
    /**
     * Total running time and total gap time shared out across the progress segments; see
     * animateCircleProgress for the split.
     */
    private final long TOTAL_DURATION_CIRCLE_PROGRESS = 1400;
    private final long TOTAL_DELAY_CIRCLE_PROGRESS = 1000;
    /**
     * Bounds for the random number of intermediate progress stops.
     */
    private final int MIN_CIRCLE_PROGRESS_STEPS = 2;
    private final int MAX_CIRCLE_PROGRESS_STEPS = 5;
    private final int DURATION_RELEASED_RAM_COUNTER = 2000;

    private boolean startLauncher;
    private boolean dontBoost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.screen_fragment_boost, container, false);
        fragmentContainer = container;

        if (fragmentContainer != null) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
            relativeParams.removeRule(RelativeLayout.ABOVE);
            fragmentContainer.setLayoutParams(relativeParams);
        }

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            startLauncher = bundle.getBoolean(EXTRA_START_LAUNCHER_WHEN_DONE, false);
            dontBoost = bundle.getBoolean(EXTRA_DONT_BOOST, false);
        }

        if (startLauncher)
            findViewById(R.id.boost_root).setBackgroundColor(getResources().getColor(android.R.color.black));

        lottieAnimationView = findViewById(R.id.boost_animation_view);
        postBoostLayout = findViewById(R.id.post_boost_layout);
        releasedRamTextView = findViewById(R.id.released_ram_text_view);
        availableRamTextView = findViewById(R.id.available_ram_text_view);
        totalRamTextView = findViewById(R.id.total_ram_text_view);
        mAdBanner = findViewById(R.id.ad_banner);
        mAdNative = findViewById(R.id.ad_native);
        mButtonClose = findViewById(R.id.btn_close);

        progressLayout = findViewById(R.id.progress_layout);
        circleProgressView = findViewById(R.id.circle_progress_view);
        circleBackgroundView = findViewById(R.id.circle_background);
        loadingPercentageTextView = findViewById(R.id.loading_percentage_text_view);

        // The released-RAM counter shows two decimals, e.g. a value of 1.5 is shown as "1.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        releasedRamTextView.setDecimalFormat(decimalFormat);

        new Shimmer().start(mButtonClose);
        // Ads are requested before boosting so they can load while the animation plays. With
        // dontBoost, only the layout and ads are set up.
        loadAds(mAdBanner, mAdNative);

        if (dontBoost)
            return;

        boost();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (elapsedPercentage != 1.0f) {
            elapsedPercentage = lottieAnimationView.getProgress();
            sendAnimationEndElapsedTimeEvent();
        }
    }

    /**
     * The context falls back to the host activity; with neither, nothing happens. Memory info is
     * captured before MemoryBooster.boost so that the reading taken when the animation ends can be
     * compared with it to compute the released amount.
     */
    public void boost() {
        if (this.context == null) {
            if (getActivity() == null) {
                return;
            }
            this.context = getActivity();
        }
        final ActivityManager.MemoryInfo memoryInfo = SystemInfo.getMemoryInfo(this.context);
        MemoryBooster.boost(this.context, null);

        lottieAnimationView.setAnimation("rocket.json");
        // Plays the rocket at 2.5x speed, which shortens the whole sequence, since the result
        // layout appears only when this animation ends.
        lottieAnimationView.setSpeed(2.5F);
        lottieAnimationView.playAnimation();

        lottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Guards the first update seen while the fragment is visible, so the circle fade-in is
            // started exactly once even though this listener fires on every frame.
            private boolean pendingFadeIn = true;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isVisible() && pendingFadeIn) {
                    pendingFadeIn = false;

                    animateCircleProgressFadeIn();
                }
            }
        });

        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                elapsedPercentage = 1;

                sendAnimationEndElapsedTimeEvent();

                if (!isVisible()) {
                    return;
                }

                FragmentNavigator activity = getActivitySafe();

                lottieAnimationView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                postBoostLayout.setVisibility(View.VISIBLE);

                // A second memory reading taken after the boost and animation; the
                // available-memory difference from the earlier reading becomes the released
                // figure.
                ActivityManager.MemoryInfo memoryInfoBooster = SystemInfo.getMemoryInfo(context);

                if (memoryInfoBooster != null) {
                    String formattedAvailableRam = SystemInfo.formatSize(memoryInfoBooster.availMem).toString();
                    String formattedTotalRam = SystemInfo.formatSize(memoryInfoBooster.totalMem).toString();

                    availableRamTextView.setText(getString(R.string.ram_booster_available, formattedAvailableRam));
                    totalRamTextView.setText(getString(R.string.ram_booster_total, formattedTotalRam));

                    if (memoryInfo != null) {
                        SystemInfo.FormattedSize memoryReleased = SystemInfo.formatSize(memoryInfoBooster.availMem - memoryInfo.availMem);

                        // The magnitude is taken, so a drop in available memory is still shown as
                        // a positive count from 0 up to that value over
                        // DURATION_RELEASED_RAM_COUNTER ms.
                        float value = Math.abs((float) memoryReleased.value);

                        releasedRamTextView.setSuffix(" " + memoryReleased.unit);
                        releasedRamTextView.startCounter(DURATION_RELEASED_RAM_COUNTER, 0F, value);
                    } else {
                        releasedRamTextView.setVisibility(View.GONE);
                    }
                } else {
                    availableRamTextView.setVisibility(View.GONE);
                    totalRamTextView.setVisibility(View.GONE);
                    releasedRamTextView.setVisibility(View.GONE);
                }

                // Re-applies the ABOVE rule against the hosting BoostActivity's banner so the
                // result content sits above the banner. Other hosts keep the full-height layout
                // set in onCreateView.
                if (fragmentContainer != null && activity instanceof BoostActivity) {
                    int adBannerId = ((BoostActivity) activity).getAdBanner().getId();

                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
                    relativeParams.addRule(RelativeLayout.ABOVE, adBannerId);
                    fragmentContainer.setLayoutParams(relativeParams);
                }

                if (mAdNativeLoaded) {
                    mAdNative.setVisibility(View.VISIBLE);
                } else {

                    mAdNative.setVisibility(View.GONE);

                    postBoostLayout.setPadding(0, 0, 0, 0);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(postBoostLayout);
                    constraintSet.setVisibility(R.id.boost_info, View.VISIBLE);
                    constraintSet.applyTo(postBoostLayout);
                }

                mButtonClose.setVisibility(View.VISIBLE);

                // The close button pops in 150 ms after the layout switch.
                Animation popUpAnimation = AnimationUtils.loadAnimation(context, R.anim.pop_up_fast);
                popUpAnimation.setStartOffset(150);
                mButtonClose.startAnimation(popUpAnimation);
                mButtonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFragment();
                    }
                });

                // Without any ad to show, the screen closes by itself
                if (!mAdBannerLoaded && !mAdNativeLoaded) {
                    // The delayed close runs on the main thread five seconds later. closeFragment
                    // returns early if the activity or context is gone by then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeFragment();
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Starts from the layout's current alpha after a 500 ms delay and fades in over 400 ms. The
     * segmented progress begins only after the fade-in ends while visible.
     */
    private void animateCircleProgressFadeIn() {
        float startAlpha = progressLayout.getAlpha();

        ValueAnimator circleProgressViewFadeInAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        circleProgressViewFadeInAnimator.setStartDelay(DELAY_CIRCLE_PROGRESS_VIEW_FADE);
        circleProgressViewFadeInAnimator.setDuration(DURATION_CIRCLE_PROGRESS_VIEW_FADE);

        circleProgressViewFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isVisible()) {
                    return;
                }

                int animatedValue = (int) animation.getAnimatedValue();
                float value = MathUtils.mapRange(animatedValue, startAlpha, MAX_ALPHA_CIRCLE_PROGRESS_VIEW, MIN_ALPHA_CIRCLE_PROGRESS_VIEW, MAX_ANIMATED_VALUE);

                progressLayout.setAlpha(value);
            }
        });

        circleProgressViewFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (isVisible()) {
                    animateCircleProgress();
                }
            }
        });

        circleProgressViewFadeInAnimator.start();
    }

    /**
     * Example with 3 random stops: intervals = 4 and step = 90, so the stops are 0, a random value
     * in 0..90, one in 90..180, one in 180..270, then 360. That gives 5 stops and 4 segments.
     * duration = 1400/4 = 350 ms and delay = 1000/4 = 250 ms.
     */
    private void animateCircleProgress() {
        int rangeCircleProgress = MathUtils.randomInt(random, MIN_CIRCLE_PROGRESS_STEPS, MAX_CIRCLE_PROGRESS_STEPS);

        intervals = rangeCircleProgress + 2 - 1;

        // Random intermediate angles split the full circle into progress steps
        final float step = 360F / intervals;
        List<Float> steps = new ArrayList<>();

        steps.add(0F);
        for (int current = 0, next = 1; current < rangeCircleProgress; current += 1, next += 1) {
            steps.add((float) MathUtils.randomInt(random, (int) (step * current), (int) (step * next)));
        }
        steps.add(360F);

        duration = TOTAL_DURATION_CIRCLE_PROGRESS / intervals;
        delay = TOTAL_DELAY_CIRCLE_PROGRESS / intervals;

        // Every segment animator is started now and staggered by its start delay: index*duration +
        // (index+1)*delay. In the example, the segments start at 250, 850, 1450 and 2050 ms and
        // each runs 350 ms, leaving 250 ms pauses, and the last one ends at 2400 ms.
        for (int index = 0, nextIndex = index + 1; nextIndex < steps.size(); index += 1, nextIndex += 1) {
            final float startAngle = steps.get(index);
            final float endAngle = steps.get(nextIndex);

            final float startAngleProgress = startAngle / 360F;
            final float endAngleProgress = endAngle / 360F;

            ValueAnimator circleProgressAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
            long startDelay = index * duration + nextIndex * delay;
            circleProgressAnimator.setStartDelay(startDelay);
            circleProgressAnimator.setDuration(duration);

            circleProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!isVisible()) {
                        return;
                    }

                    int animatedValue = (int) animation.getAnimatedValue();
                    // The sweep angle moves from this segment's start angle to its end angle. The
                    // percentage text uses the same stops divided by 360, e.g. stop 180 to 270
                    // shows 50% to 75%.
                    float value = MathUtils.mapRange(animatedValue, startAngle, endAngle, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);

                    circleProgressView.setSweepAngle(value);

                    float percentageProgress = MathUtils.mapRange(animatedValue, startAngleProgress, endAngleProgress, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                    // The percentage is truncated to an int before the percent sign is added.
                    String formatedProgress = (int) (percentageProgress * 100) + "%";

                    loadingPercentageTextView.setText(formatedProgress);
                }
            });

            circleProgressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // Fresh colour animators are created per segment, started, and then seeked to
                    // the saved time. The first segment starts at 0, and later ones continue the
                    // gradient from where the previous segment stopped.
                    if (isVisible()) {
                        backgroundColorAnimator = createBackgroundColorAnimator();
                        backgroundColorAnimator.start();
                        backgroundColorAnimator.setCurrentPlayTime(backgroundColorAnimatorTime);

                        circleProgressColorAnimator = createCircleProgressColorAnimator();
                        circleProgressColorAnimator.start();
                        circleProgressColorAnimator.setCurrentPlayTime(circleProgressColorAnimatorTime);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (isVisible()) {
                        // The play time must be read before cancel so the next segment can resume
                        // from it. The colour animators last intervals*duration (1400 ms in the
                        // example), matching the summed segment run time, so the gradient advances
                        // only while a segment runs.
                        backgroundColorAnimatorTime = backgroundColorAnimator.getCurrentPlayTime();
                        backgroundColorAnimator.cancel();

                        circleProgressColorAnimatorTime = circleProgressColorAnimator.getCurrentPlayTime();
                        circleProgressColorAnimator.cancel();
                    }
                }
            });

            // Only the final segment (index steps.size() - 2, ending at 360) triggers the
            // fade-out.
            if (index == steps.size() - 2) {
                circleProgressAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (isVisible()) {
                            animateCircleProgressFadeout();
                        }
                    }
                });
            }

            circleProgressAnimator.start();
        }
    }

    private void animateCircleProgressFadeout() {
        // Fades from whatever alpha the layout has now down to 0 over 400 ms, with no start delay.
        float startAlpha = progressLayout.getAlpha();

        ValueAnimator circleProgressViewFadeOutAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        circleProgressViewFadeOutAnimator.setDuration(DURATION_CIRCLE_PROGRESS_VIEW_FADE);

        circleProgressViewFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isVisible()) {
                    return;
                }

                int animatedValue = (int) animation.getAnimatedValue();
                float value = MathUtils.mapRange(animatedValue, startAlpha, MIN_ALPHA_CIRCLE_PROGRESS_VIEW, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                progressLayout.setAlpha(value);
            }
        });

        circleProgressViewFadeOutAnimator.start();
    }

    /**
     * Builds an ARGB animator across three colour resources for the circle background. It relies
     * on intervals and duration already being set by animateCircleProgress.
     */
    private ValueAnimator createBackgroundColorAnimator() {
        int startColor = ContextCompat.getColor(context, R.color.boost_rocket_animation_loading_percentage_background_color_1);
        int centerColor = ContextCompat.getColor(context, R.color.boost_rocket_animation_loading_percentage_background_color_2);
        int endColor = ContextCompat.getColor(context, R.color.boost_rocket_animation_loading_percentage_background_color_3);

        ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                startColor,
                centerColor,
                endColor);
        backgroundColorAnimator.setDuration(intervals * duration);

        backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (!isVisible()) {
                    return;
                }

                int color = (int) animator.getAnimatedValue();

                circleBackgroundView.setBackgroundColor(color);
            }
        });

        return backgroundColorAnimator;
    }

    /**
     * Same three-colour ARGB scheme as the background animator, but applied as the progress arc's
     * solid colour.
     */
    private ValueAnimator createCircleProgressColorAnimator() {
        int startColor = ContextCompat.getColor(context, R.color.boost_rocket_animation_circle_progress_color_1);
        int centerColor = ContextCompat.getColor(context, R.color.boost_rocket_animation_circle_progress_color_2);
        int endColor = ContextCompat.getColor(context, R.color.boost_rocket_animation_circle_progress_color_3);

        ValueAnimator circleProgressColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                startColor,
                centerColor,
                endColor);
        circleProgressColorAnimator.setDuration(intervals * duration);

        circleProgressColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (!isVisible()) {
                    return;
                }

                int color = (int) animator.getAnimatedValue();

                circleProgressView.setSolidColor(color);
            }
        });

        return circleProgressColorAnimator;
    }

    /**
     * Logs an "AnimationEnd" analytics event with elapsedPercentage. It is called from onPause
     * before completion and once from onAnimationEnd.
     */
    private void sendAnimationEndElapsedTimeEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("Location", "RamBooster");
        bundle.putFloat("ElapsedPercentage", elapsedPercentage);
        UberAnalytics.getInstance().logEvent(2, "AnimationEnd", bundle, null);
    }

    private void closeFragment() {
        // Without startLauncher, closing is a back press. With it, the navigator clears the
        // fragment and finishes the screen, and onDestroy then opens the Launcher.
        FragmentNavigator activity = getActivitySafe();
        if (activity == null || getContext() == null)
            return;

        if (!startLauncher) {
            activity.onBackPressed();
        } else {
            activity.showFragment(null, false);
            activity.finishScreen();
        }
    }

    private void loadAds(final ViewGroup bannerContainer, final ViewGroup nativeContainer) {
        // The banner is requested only when the screen will start the launcher. Otherwise the
        // banner container is emptied and its flag reset.
        if (mAdBanner != null) {
            if (startLauncher) {
                TmeBannerConfig bannerConfig = new TmeBannerConfig()
                        .setContainer(bannerContainer)
                        .setLocation(AD_BANNER_LOCATION)
                        .setCallback(new TmeBannerCallback() {
                            @Override
                            public void onReady() {
                                if (getActivitySafe() == null) {
                                    return;
                                }
                                Log.v("Ads", "banner " + AD_BANNER_LOCATION + " loaded");
                                mAdBannerLoaded = true;

                                bannerContainer.setVisibility(View.VISIBLE);
                                // Each layout listener removes itself on its first call, so only
                                // the first laid-out bounds after the ad is ready are stored.
                                bannerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                        bannerContainer.removeOnLayoutChangeListener(this);

                                        mAdBannerRect.left = left;
                                        mAdBannerRect.right = right;
                                        mAdBannerRect.bottom = bottom;
                                        mAdBannerRect.top = top;
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                Log.v("Ads", "banner " + AD_BANNER_LOCATION + " error");
                            }
                        });
                loadBanner(bannerConfig);
            } else {
                mAdBanner.removeAllViews();
                mAdBannerLoaded = false;
            }
        }

        if (nativeContainer != null) {
            // The native ad is requested whenever its container exists, with separate layouts
            // supplied for the two ad network formats.
            TmeNativeConfig nativeConfig = new TmeNativeConfig()
                    .setContainer(nativeContainer)
                    .setLocation(AD_NATIVE_LOCATION)
                    .setAdmobContentLayout(R.layout.native_admob_content_cleaner)
                    .setAdmobInstallLayout(R.layout.native_admob_install_cleaner)
                    .setFacebookLayout(R.layout.native_facebook_cleaner)
                    .setCallback(new TmeNativeCallback() {
                        @Override
                        public void onReady() {
                            Log.v("Ads", "native " + AD_NATIVE_LOCATION + " loaded");
                            mAdNativeLoaded = true;

                            nativeContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    nativeContainer.removeOnLayoutChangeListener(this);

                                    mAdNativeRect.left = left;
                                    mAdNativeRect.right = right;
                                    mAdNativeRect.bottom = bottom;
                                    mAdNativeRect.top = top;
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            Log.v("Ads", "native " + AD_NATIVE_LOCATION + " error");
                        }
                    });
            loadNative(nativeConfig);
        }
    }

    @Override
    public void onDestroy() {
        if (startLauncher) {
            startLauncher(getContext());

            FragmentNavigator navigator = getActivitySafe();
            if (navigator != null) {
                navigator.showFragment(null, false);
                navigator.finishScreen();
            }
        }
        super.onDestroy();
    }

    /**
     * A stored force-open flag is cleared once and a status check is run. Any Throwable there is
     * printed and swallowed so the launcher still starts. The intent asks to be set as default,
     * and when the stored current theme is empty it passes this app's own package name as the
     * theme.
     */
    public static void startLauncher(Context context) {
        try {
            if (AppPreferences.isForceOpenLauncherAfterBooster()) {
                AppPreferences.setForceOpenLauncherAfterBooster(false);
                DefaultStatusChecker.check(ApplicationManager.getAppContext());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (context != null) {
            try {
                Intent launcherIntent = new Intent(context, Launcher.class);
                launcherIntent.putExtra("launcher.set_as_default", true);

                if (AppPreferences.getCurrentTheme().isEmpty()) {
                    launcherIntent.putExtra("theme_package_name", context.getPackageName());
                }

                context.startActivity(launcherIntent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
