/*
 * Plays a cooling video unzipped from assets and, keyed to its playback position, animates a
 * temperature readout falling from a raised start value to a lowered end value, then switches to a
 * results screen with a native ad slot and a close button. onCreateView inflates the views,
 * onViewCreated builds the runnables and animators and starts country detection, and
 * onUserCountryReady picks the unit, starts the video and builds the chain of progress segments. A
 * polling thread created in onResume posts the fade-in and progress runnables once the video
 * passes set positions, while onPause and onResume save and restore the video position and the
 * running segment.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.custom_views.CounterTextView;
import com.selteno.launcher.model.Temperature;
import com.selteno.launcher.model.TemperatureUnit;
import com.selteno.launcher.utilities.FileCleaner;
import com.selteno.launcher.utilities.TemperatureProvider;
import com.selteno.launcher.utilities.UserCountryDetector;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerButton;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.BaseFragment;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The country callback from UserCountryDetector.UserCountryListener, not onViewCreated, is what
 * unzips and starts the video.
 */
public class CoolScreenFragment extends BaseFragment implements UserCountryDetector.UserCountryListener {

    private final String AD_NATIVE_LOCATION = "BatteryBooster";

    /**
     * Country codes that switch the readout to Fahrenheit; matching ignores case, and a code that
     * came from the locale never counts.
     */
    private final String fahrenheitCountries[] = {"US", "PW", "FM", "MH", "BS", "BZ", "LR", "KY"};

    /**
     * The measured Celsius value is clamped to 30..50 before the random margins are applied, so a
     * reading of 25 becomes 30 and one of 55 becomes 50.
     */
    private final int MIN_CELSIUS = 30;
    private final int MAX_CELSIUS = 50;
    private final int MIN_ANIMATED_VALUE = 0;
    /**
     * Every animator here runs over the integer range 0..1000, which its update listener maps onto
     * an alpha or a temperature.
     */
    private final int MAX_ANIMATED_VALUE = 1000;
    /**
     * Split evenly over the segments: with 4 segments each runs 4500/4 = 1125 ms after a 1000/4 =
     * 250 ms start delay, about 5500 ms in all.
     */
    private final long TOTAL_DURATION_PROGRESS = 4500;
    private final long TOTAL_DELAY_PROGRESS = 1000;

    private final long DURATION_FADE_IN_PROGRESS = 500;
    /**
     * Used twice: the polling thread posts the fade-in runnable once the video reaches 1800 ms,
     * and that animator then waits another 1800 ms, so the readout starts appearing near 3600 ms
     * of video.
     */
    private final long DELAY_FADE_IN_PROGRESS = 1800;
    /**
     * Video position at which the polling thread starts the first progress segment together with
     * the cooling text pulse.
     */
    private final long DELAY_PROGRESS_AFTER_VIDEO_START = 6000;

    /**
     * Bounds for the number of random intermediate temperatures; the number of segments is always
     * one more than this.
     */
    private final int MIN_PROGRESS_STEPS = 2;
    private final int MAX_PROGRESS_STEPS = 5;
    /**
     * Upper bound for the random degrees added to the start temperature and, drawn separately,
     * subtracted from the end temperature.
     */
    private final int MAX_EXTRA_FAKE_CELSIUS = 8;
    private final int DURATION_RELEASED_TEMPERATURE = 2000;
    private final int DURATION_FADE_COOLING = 500;
    /**
     * Set by the ad callback and read on video completion to choose between showing the ad and
     * showing boost_info with a timed close.
     */
    private boolean mAdNativeLoaded = false;
    private ViewGroup fragmentContainer;
    private ViewGroup mAdNative;
    private View coolingLayout;
    private ConstraintLayout postBoostLayout;
    private ShimmerButton mButtonClose;
    private VideoView videoView;
    private VideoProgressThread videoProgressThread;
    private TextView temperatureProgressTextView;
    private TextView coolingTextView;
    private TextView currentTemperatureTextView;
    private TextView previousTemperatureTextView;
    private CounterTextView releasedTemperatureTextView;
    private String unzipFolderPath;
    private String videoPath;
    private ImageView doneImageView;
    private Context context;
    private Random random = new Random();
    private Runnable fadeInProgressRunnable;
    private Runnable progressAnimatorRunnable;
    private Handler handler = new Handler();
    private boolean fadeInProgressRunnableCalled = false;
    private Temperature startTemperature = new Temperature();
    private Temperature endTemperature = new Temperature();
    private Temperature animatedTemperature = new Temperature();
    private ValueAnimator coolingFadeInValueAnimator;
    private ValueAnimator coolingFadeOutValueAnimator;
    private TemperatureUnit temperatureUnit;
    private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    /**
     * Index of the running progress segment: -1 before the first starts and equal to the list size
     * after the last ends, which the cooling fade-out, onPause and onResume use to tell these
     * phases apart.
     */
    private int currentProgressValueAnimatorIndex = -1;
    /**
     * Play time of the segment cancelled in onPause, restored in onResume.
     */
    private long currentProgressValueAnimatorTime;
    private boolean progressAnimatorRunnableCalled = false;
    private List<ValueAnimator> progressValueAnimators = new ArrayList<>();
    /**
     * Start minus end in Celsius; also the final value of the released-temperature counter.
     */
    private float deltaCelsius;
    /**
     * Fraction of the video watched, sent with the analytics event; set to 1 on completion so a
     * later onPause neither overwrites nor resends it.
     */
    private float elapsedPercentage = 0;
    /**
     * Saved in onPause; onResume seeks back only when it is above 0.
     */
    private int videoViewCurrentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        layout = inflater.inflate(R.layout.fragment_cooler, container, false);

        videoView = findViewById(R.id.video_view);
        // Shows the video and cooling layout only once the first frame renders; returning true
        // marks that event handled, any other event is passed on.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setAlpha(1.0f);
                    coolingLayout.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Dropping the ABOVE rule lets the container extend into the space below it during the
        // animation; completion puts the rule back against the ad banner. The cast requires the
        // container to sit in a RelativeLayout.
        this.fragmentContainer = container;
        if (fragmentContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            fragmentContainer.setLayoutParams(params);
        }

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The unzip target is the app's internal files directory, and videoPath names the file the
        // unzip in onUserCountryReady is expected to produce there.
        unzipFolderPath = context.getFilesDir().getPath();
        videoPath = unzipFolderPath + "/cool_animation.mp4";

        mAdNative = findViewById(R.id.ad_native);

        coolingLayout = findViewById(R.id.cooling_layout);
        postBoostLayout = findViewById(R.id.post_boost_layout);
        mButtonClose = findViewById(R.id.btn_close);
        temperatureProgressTextView = findViewById(R.id.temperature_progress_text_view);
        doneImageView = findViewById(R.id.done_image_view);
        coolingTextView = findViewById(R.id.cooling_text_view);
        currentTemperatureTextView = findViewById(R.id.current_temperature_text_view);
        previousTemperatureTextView = findViewById(R.id.previous_temperature_text_view);
        releasedTemperatureTextView = findViewById(R.id.released_temperature_text_view);

        // Fades the readout in over 500 ms after its own 1800 ms delay; posted just once by the
        // polling thread.
        fadeInProgressRunnable = new Runnable() {
            @Override
            public void run() {
                ValueAnimator fadeInValueAnimator = ValueAnimator.ofInt(0, MAX_ANIMATED_VALUE);
                fadeInValueAnimator.setStartDelay(DELAY_FADE_IN_PROGRESS);
                fadeInValueAnimator.setDuration(DURATION_FADE_IN_PROGRESS);
                fadeInValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        float alpha = MathUtils.mapRange(animatedValue, MIN_ANIMATED_VALUE, 1.0f, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                        temperatureProgressTextView.setAlpha(alpha);
                    }
                });
                fadeInValueAnimator.start();
            }
        };

        // Starts only the first segment, since each segment's end listener starts the next. If the
        // list is still empty, get(0) throws, the catch logs it and the cooling pulse is not
        // started either.
        progressAnimatorRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    currentProgressValueAnimatorIndex = 0;
                    progressValueAnimators.get(currentProgressValueAnimatorIndex).start();

                    coolingFadeInValueAnimator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The fade-in and fade-out each take 500 ms and start each other from their end listeners,
        // forming a pulse; both exist before the polling thread can post anything that starts
        // them.
        coolingFadeInValueAnimator = ValueAnimator.ofInt(0, MAX_ANIMATED_VALUE);
        coolingFadeInValueAnimator.setDuration(DURATION_FADE_COOLING);
        coolingFadeInValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                float alpha = MathUtils.mapRange(animatedValue, MIN_ANIMATED_VALUE, 1.0f, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                coolingTextView.setAlpha(alpha);
            }
        });

        coolingFadeInValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                coolingFadeOutValueAnimator.start();
            }
        });

        coolingFadeOutValueAnimator = ValueAnimator.ofInt(0, MAX_ANIMATED_VALUE);
        coolingFadeOutValueAnimator.setDuration(DURATION_FADE_COOLING);
        coolingFadeOutValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                // Swapped output bounds make the alpha fall from 1 to 0 as the value climbs to
                // 1000.
                float alpha = MathUtils.mapRange(animatedValue, 1.0f, MIN_ANIMATED_VALUE, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                coolingTextView.setAlpha(alpha);
            }
        });
        coolingFadeOutValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The cooling text pulses in 500 ms and out 500 ms while a progress segment is
                // still pending, and stops while the screen is paused; onResume starts it again.
                // After the last segment ends, the index equals the list size, so the next
                // fade-out shows the done image instead.
                if (currentProgressValueAnimatorIndex < progressValueAnimators.size()) {
                    if (isResumed()) {
                        coolingFadeInValueAnimator.start();
                    }
                } else {
                    // Fades the done image in over 500 ms; no further pulse is started from this
                    // branch, so the loop ends here.
                    ValueAnimator doneValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                    doneValueAnimator.setDuration(DURATION_FADE_COOLING);
                    doneValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedValue = (int) animation.getAnimatedValue();
                            float alpha = MathUtils.mapRange(animatedValue, MIN_ANIMATED_VALUE, 1.0f, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                            doneImageView.setAlpha(alpha);
                        }
                    });
                    doneValueAnimator.start();
                }
            }
        });

        // Shimmer effect
        Shimmer shimmer = new Shimmer();
        // The close button shimmers from the start, but it is only made visible and clickable when
        // the video completes.
        shimmer.start(mButtonClose);

        // Ads
        if (mAdNative != null) {
            // Requests the native ad right away so its readiness is known by the time the video
            // ends; a failure is only logged and leaves mAdNativeLoaded false.
            loadNative(new TmeNativeConfig()
                    .setContainer(mAdNative)
                    .setLocation(AD_NATIVE_LOCATION)
                    .setAdmobContentLayout(R.layout.native_admob_content_cleaner)
                    .setAdmobInstallLayout(R.layout.native_admob_install_cleaner)
                    .setFacebookLayout(R.layout.native_facebook_cleaner)
                    .setCallback(new TmeNativeCallback() {

                        @Override
                        public void onReady() {
                            Log.v("Ads", "native " + AD_NATIVE_LOCATION + " loaded");
                            mAdNativeLoaded = true;
                        }

                        @Override
                        public void onError() {
                            Log.v("Ads", "native " + AD_NATIVE_LOCATION + " error");
                        }

                    }));
        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Marks the whole video as watched before sending the event, which also stops
                // onPause from reporting it again.
                elapsedPercentage = 1;
                sendAnimationEndElapsedTimeEvent();

                // Stops the polling loop; the thread exits after its current 100 ms sleep.
                videoProgressThread.running = false;

                // Deletes the unzipped video once it has played through.
                FileCleaner.clean(videoPath, null);

                coolingTextView.setVisibility(View.GONE);
                temperatureProgressTextView.setVisibility(View.GONE);
                doneImageView.setVisibility(View.GONE);

                videoView.setVisibility(View.GONE);
                postBoostLayout.setVisibility(View.VISIBLE);

                // Restores the ABOVE rule removed in onCreateView, placing the container above the
                // BoostActivity's ad banner; other hosts keep the extended layout.
                if (fragmentContainer != null) {
                    FragmentNavigator activity = getActivitySafe();
                    if (activity instanceof BoostActivity) {
                        int adBannerId = (((BoostActivity) activity).getAdBanner().getId());
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
                        params.addRule(RelativeLayout.ABOVE, adBannerId);
                        fragmentContainer.setLayoutParams(params);
                    }
                }

                // With a loaded ad, the ad view is shown; without one, the ad is hidden, padding
                // removed, boost_info shown through a ConstraintSet, and the screen closes itself
                // after a delay.
                if (mAdNativeLoaded) {
                    mAdNative.setVisibility(View.VISIBLE);
                } else {
                    mAdNative.setVisibility(View.GONE);

                    postBoostLayout.setPadding(0, 0, 0, 0);

                    // set boost_info - visible
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(postBoostLayout);
                    constraintSet.setVisibility(R.id.boost_info, View.VISIBLE);
                    constraintSet.applyTo(postBoostLayout);
                }

                mButtonClose.setVisibility(View.VISIBLE);

                // The close button pops up 150 ms after being made visible.
                Animation popUpAnimation = AnimationUtils.loadAnimation(context, R.anim.pop_up_fast);
                popUpAnimation.setStartOffset(150);
                mButtonClose.startAnimation(popUpAnimation);

                mButtonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFragment();
                    }
                });

                // Both readings appear in the chosen unit with one decimal, so a start of 47 °C
                // shows as "47.0°C".
                String endTemperatureString = getTemperatureString(endTemperature.getCelsius(), endTemperature.getFahrenheit());
                currentTemperatureTextView.setText(getString(R.string.cpu_cooler_current_temperature, endTemperatureString));

                String startTemperatureString = getTemperatureString(startTemperature.getCelsius(), startTemperature.getFahrenheit());
                previousTemperatureTextView.setText(getString(R.string.cpu_cooler_previous_temperature, startTemperatureString));

                // In Fahrenheit the counter ends at deltaCelsius * 9 / 5 because it shows a
                // difference, not an absolute value: a drop of 8 °C shows as 14.4°F.
                String suffix = getTemperatureSuffix();
                releasedTemperatureTextView.setSuffix(suffix);
                releasedTemperatureTextView.setDecimalFormat(oneDecimalFormat);
                // Counts from 0 up to the drop, in the shown unit, over 2000 ms using the one-decimal format.
                releasedTemperatureTextView.startCounter(DURATION_RELEASED_TEMPERATURE, 0,
                        temperatureUnit == TemperatureUnit.CELSIUS ? deltaCelsius : deltaCelsius * 9 / 5);


                // Without an ad there is nothing more to show, so the screen closes itself 5000 ms
                // later on the main looper.
                if (!mAdNativeLoaded) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeFragment();
                        }
                    }, 5000);
                }
            }
        });

        // Detection calls back onUserCountryReady, which starts the video; nothing plays before
        // that callback.
        UserCountryDetector.detect(context, CoolScreenFragment.this);
    }

    @Override
    public void onUserCountryReady(String countryCode, UserCountryDetector.CountrySource source) {
        // Celsius by default; Fahrenheit only for a listed country code from a source other than
        // the locale.
        temperatureUnit = TemperatureUnit.CELSIUS;
        if (source != UserCountryDetector.CountrySource.LOCALE) {
            for (String fahrenheitCountry : fahrenheitCountries) {
                if (fahrenheitCountry.toUpperCase().equals(countryCode.toUpperCase())) {
                    temperatureUnit = TemperatureUnit.FAHRENHEIT;
                    break;
                }
            }
        }
        try {
            AssetManager assetManager = context.getAssets();
            // The video ships zipped in assets; unzipping it into internal storage gives VideoView
            // a file path to play.
            InputStream inputStream = assetManager.open("cool_animation.mp4.zip");
            FileCleaner.unzip(inputStream, unzipFolderPath, new FileCleaner.UnzipListener() {
                @Override
                public void onUnzipComplete(String unzippedFilePath) {
                    // Playback starts before the temperature plan is built; the segments run only
                    // later, when the polling thread sees 6000 ms.
                    videoView.setVideoPath(videoPath);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                    Temperature temperature = TemperatureProvider.getTemperature();
                    float currentCelsius = temperature.getCelsius();
                    if (currentCelsius < MIN_CELSIUS) {
                        temperature.setCelsius(MIN_CELSIUS);
                    } else if (currentCelsius > MAX_CELSIUS) {
                        temperature.setCelsius(MAX_CELSIUS);
                    }
                    // Example: a reading of 42 with +5 and -3 gives a start of 47, an end of 39
                    // and a delta of 8.
                    int extraPlusCelsius = MathUtils.randomInt(random, MIN_ANIMATED_VALUE, MAX_EXTRA_FAKE_CELSIUS);
                    int extraMinusCelsius = MathUtils.randomInt(random, MIN_ANIMATED_VALUE, MAX_EXTRA_FAKE_CELSIUS);
                    startTemperature.setCelsius(temperature.getCelsius() + extraPlusCelsius);
                    endTemperature.setCelsius(temperature.getCelsius() - extraMinusCelsius);
                    deltaCelsius = startTemperature.getCelsius() - endTemperature.getCelsius();
                    // With 3 steps the drop is cut into 4 parts, 8 / 4 = 2 °C each.
                    int progressSteps = MathUtils.randomInt(random, MIN_PROGRESS_STEPS, MAX_PROGRESS_STEPS);
                    int progressParts = progressSteps + 1;

                    float partCelsius = deltaCelsius / progressParts;

                    // Holds steps + 2 values: the start, one random value inside each of the first
                    // steps slices, and the end. With start 47 and 2 °C slices the draws fall
                    // within 47..45, 45..43 and 43..41, then 39 follows; the last slice gets no
                    // random point.
                    List<Float> partTemperatures = new ArrayList<>();
                    partTemperatures.add(startTemperature.getCelsius());
                    for (int i = 0; i < progressSteps; i++) {
                        float minCelsius = startTemperature.getCelsius() - i * partCelsius;
                        float maxCelsius = startTemperature.getCelsius() - (i + 1) * partCelsius;
                        partTemperatures.add(MathUtils.randomFloat(random, minCelsius, maxCelsius));
                    }
                    partTemperatures.add(endTemperature.getCelsius());
                    // Integer division spreads the totals: 4 parts give 1125 ms and 250 ms each, 5
                    // parts give 900 ms and 200 ms.
                    final long partProgressDuration = TOTAL_DURATION_PROGRESS / progressParts;
                    final long partProgressDelay = TOTAL_DELAY_PROGRESS / progressParts;

                    // Shows the start temperature before any segment runs.
                    updateTemperatureProgressTextView(startTemperature.getCelsius());

                    // Clearing before the rebuild keeps the list from growing if this callback
                    // runs more than once.
                    progressValueAnimators.clear();
                    for (int i = 0; i < partTemperatures.size() - 1; i++) {
                        final float from = partTemperatures.get(i);
                        final float to = partTemperatures.get(i + 1);
                        // Each segment animates 0..1000, mapped onto its pair's from..to
                        // temperatures.
                        ValueAnimator progressTextValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                        progressValueAnimators.add(progressTextValueAnimator);
                        progressTextValueAnimator.setStartDelay(partProgressDelay);
                        progressTextValueAnimator.setDuration(partProgressDuration);
                        progressTextValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Text updates are skipped while the fragment is not visible.
                                if (isVisible()) {
                                    int animatedValue = (int) animation.getAnimatedValue();
                                    float currentTemperature = MathUtils.mapRange(animatedValue, from, to, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                                    updateTemperatureProgressTextView(currentTemperature);
                                }
                            }
                        });

                        // Chains the segments: on a natural end the index moves on and the next
                        // segment starts; after the last, the index equals the size, which the
                        // cooling fade-out reads to show the done image.
                        progressTextValueAnimator.addListener(new AnimatorListenerAdapter() {
                            // cancel() in onPause also fires onAnimationEnd; this flag, reset on
                            // every start, keeps that end from advancing the index, so onResume
                            // restarts the same segment.
                            private boolean cancelled = false;

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                cancelled = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                cancelled = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!cancelled) {
                                    super.onAnimationEnd(animation);
                                    currentProgressValueAnimatorIndex++;
                                    if (currentProgressValueAnimatorIndex < progressValueAnimators.size()) {
                                        progressValueAnimators.get(currentProgressValueAnimatorIndex).start();
                                    }
                                }
                            }
                        });

                    }
                }
            });
        } catch (Exception e) {
            // An asset or unzip failure is only logged, and the video then never starts.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        // The polling thread is stopped and dropped here and a new one is made in onResume; the
        // called flags live in the fragment, so runnables already posted are not posted again.
        videoProgressThread.running = false;
        videoProgressThread = null;

        // The position is read before pausing so onResume can seek back to it.
        videoViewCurrentPosition = videoView.getCurrentPosition();
        videoView.pause();

        // Only while a segment is in range: its play time is stored, then it is cancelled.
        if (currentProgressValueAnimatorIndex >= 0 && currentProgressValueAnimatorIndex < progressValueAnimators.size()) {
            ValueAnimator currentProgressValueAnimator = progressValueAnimators.get(currentProgressValueAnimatorIndex);
            currentProgressValueAnimatorTime = currentProgressValueAnimator.getCurrentPlayTime();
            currentProgressValueAnimator.cancel();
        }

        // For an unfinished video the watched fraction is reported, e.g. paused at 3000 of 12000
        // ms gives 0.25.
        if (elapsedPercentage != 1) {
            elapsedPercentage = videoViewCurrentPosition / (float) videoView.getDuration();
            sendAnimationEndElapsedTimeEvent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread on each resume, since a finished Thread object cannot be started again.
        videoProgressThread = new VideoProgressThread();
        videoProgressThread.start();

        // A saved position of 0 means nothing to restore, so playback is left to the unzip
        // callback.
        if (videoViewCurrentPosition > 0) {
            videoView.seekTo(videoViewCurrentPosition);
            videoView.start();
        }

        if (currentProgressValueAnimatorIndex >= 0 && currentProgressValueAnimatorIndex < progressValueAnimators.size()) {
            ValueAnimator currentProgressValueAnimator = progressValueAnimators.get(currentProgressValueAnimatorIndex);
            // start() runs the segment from the beginning and setCurrentPlayTime then jumps it to
            // where onPause cancelled it.
            currentProgressValueAnimator.start();
            currentProgressValueAnimator.setCurrentPlayTime(currentProgressValueAnimatorTime);
            // Restarts the pulse only if the fade-out's end listener stopped it during the pause,
            // so two pulses never overlap.
            if (!coolingFadeInValueAnimator.isStarted() && !coolingFadeOutValueAnimator.isStarted()) {
                coolingFadeInValueAnimator.start();
            }
        }
    }

    /**
     * animatedTemperature serves as a converter: setting Celsius, then reading Fahrenheit back
     * from it.
     */
    private void updateTemperatureProgressTextView(float celsius) {
        animatedTemperature.setCelsius(celsius);
        String temperatureString = getTemperatureString(celsius, animatedTemperature.getFahrenheit());
        temperatureProgressTextView.setText(temperatureString);
    }

    /**
     * Picks which of the two given values to show by unit, formatted with one decimal, then
     * appends the suffix.
     */
    private String getTemperatureString(float celsius, float fahrenheit) {
        String suffix = getTemperatureSuffix();
        float temperature;
        if (temperatureUnit == TemperatureUnit.CELSIUS) {
            temperature = celsius;
        } else {
            temperature = fahrenheit;
        }
        String format = oneDecimalFormat.format(temperature);
        return format + suffix;
    }

    /**
     * Any unit other than Celsius, including an unset unit before detection, gives °F.
     */
    private String getTemperatureSuffix() {
        String suffix;
        if (temperatureUnit == TemperatureUnit.CELSIUS) {
            suffix = "°C";
        } else {
            suffix = "°F";
        }
        return suffix;
    }

    /**
     * Logs the animation end with this screen's location and the watched fraction; called from
     * onPause and on completion.
     */
    private void sendAnimationEndElapsedTimeEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("Location", "CpuCooler");
        bundle.putFloat("ElapsedPercentage", elapsedPercentage);
        UberAnalytics.getInstance().logEvent(2, "AnimationEnd", bundle, null);
    }

    // Polls the video position and starts the progress animations at fixed points of the video
    private class VideoProgressThread extends Thread {
        /**
         * Volatile so the false written from the main thread is seen by the polling loop.
         */
        private volatile boolean running = true;

        @Override
        public void run() {
            super.run();
            // Checks every 100 ms; each runnable is posted at most once thanks to its flag, and
            // runs on the handler created with the fragment rather than on this thread, because
            // the runnables touch views.
            while (running) {
                int currentPosition = videoView.getCurrentPosition();
                if (!fadeInProgressRunnableCalled && currentPosition >= DELAY_FADE_IN_PROGRESS) {
                    handler.post(fadeInProgressRunnable);
                    fadeInProgressRunnableCalled = true;
                }

                if (!progressAnimatorRunnableCalled && currentPosition >= DELAY_PROGRESS_AFTER_VIDEO_START) {
                    handler.post(progressAnimatorRunnable);
                    progressAnimatorRunnableCalled = true;
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prefers a back press on the hosting activity; otherwise the navigator clears the fragment
     * and finishes the screen. If neither is available, nothing happens.
     */
    private void closeFragment() {
        FragmentNavigator activity = getActivitySafe();
        if (getActivity() != null && getContext() != null) {
            getActivity().onBackPressed();
        } else if (activity != null && getContext() != null && getActivitySafe() != null) {
            activity.showFragment(null, false);
            activity.finishScreen();
        }
    }
}
