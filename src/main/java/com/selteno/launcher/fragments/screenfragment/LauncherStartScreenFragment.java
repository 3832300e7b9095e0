/*
 * Shared base for the start screens. Once attached, it runs two settings lookups: one records
 * whether a native ad setting for the booster exists, and the other either plays the Lottie intro
 * or, when no interstitial settings come back, goes straight to the booster. After the intro,
 * typewriter rows type the intro strings and then scroll in a loop. checkIfEndAnimation calls
 * endAnimation, which subclasses extend, once scrolling has begun, interstitial loading has
 * finished (ready, all failed or a 25 s timeout) and no typing or scroll is running. startBooster
 * hands over to a boost screen or straight to the launcher, and setupLauncher enables the launcher
 * and schedules its alarms and services.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.custom_views.TypewriterTextView;
import com.selteno.launcher.notifications.CampaignScheduler;
import com.selteno.launcher.utilities.AppUtils;
import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selririo.scheduled_alarms.scheduling.AlarmScheduler;
import com.dramerio.genericthemelibrary.views.BaseScreenFragment;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.settings.SettingsManager;
import com.dramerio.tmelib.internal.settings.SettingsModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class LauncherStartScreenFragment extends BaseScreenFragment {
    /**
     * After 25 s interstitial loading counts as completed even if no load callback came, so a
     * missing callback does not hold the intro back.
     */
    private final int TIMEOUT_INTERSTITIAL_LOADING = 25000;

    private final int VISIBLE_TYPEWRITERS = 3;
    /**
     * Three rows are visible; the fourth sits just below them at y = 3 × height and is scrolled up
     * into view.
     */
    private final int TOTAL_TYPEWRITERS = VISIBLE_TYPEWRITERS + 1;

    private final int MIN_ANIMATED_VALUE = 0;
    private final int MAX_ANIMATED_VALUE = 1000;

    private final int DURATION_MOVE_TEXTS = 200;

    /**
     * Created with the looper of the thread that constructs the fragment; it runs the loading
     * timeout.
     */
    protected Handler handler = new Handler();
    protected LayoutInflater inflater;
    protected Resources resources;

    protected View introAnimationLayout;

    /**
     * True from startAnim until endAnimation; subclasses read it to decide how back behaves.
     */
    protected boolean animationOn = false;
    protected LottieAnimationView lottieAnimationView;
    protected FrameLayout typeWritersLayout;

    protected List<String> strings = new ArrayList<>();
    protected List<TypewriterTextView> typewriterTextViews = new ArrayList<>();
    /**
     * Counts typed lines across the whole loop rather than pointing at a view once scrolling
     * starts; it also picks the string, modulo the string count.
     */
    protected int currentTypewriterIndex = 0;
    /**
     * Once true it is never reset: typing then always goes into list slot 2, and each finished
     * line scrolls the rows up by one.
     */
    protected boolean scrollTypewriters = false;

    protected int typewriterTextViewHeight;
    protected BoostScreenFragment boostFragment;

    /**
     * Set by the native ad settings callback; startBooster reads it at call time to choose between
     * a boost screen and the launcher.
     */
    boolean batteryBoosterNativePresent = false;

    /**
     * True while a line is typed or the rows scroll, so checkIfEndAnimation does not end the intro
     * in the middle of either.
     */
    protected boolean isTypewriterAnimationInProgress = false;
    /**
     * Set by the ready callback, the all-failed callback or the timeout, whichever comes first.
     */
    protected boolean interstitialLoadingCompleted = false;

    /**
     * View has been created and inflated
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set resources
        resources = getResources();

        // find views
        this.introAnimationLayout = findViewById(R.id.intro_animation_layout);
        this.lottieAnimationView = findViewById(R.id.intro_animation_view);
        this.typeWritersLayout = findViewById(R.id.typewriters_layout);


        // add interstitial loading timeout handler
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialLoadingCompleted = true;
                checkIfEndAnimation();
            }
        }, TIMEOUT_INTERSTITIAL_LOADING);

        // set strings
        this.strings.add(getString(R.string.intro_animation_text_1));
        this.strings.add(getString(R.string.intro_animation_text_2));
        this.strings.add(getString(R.string.intro_animation_text_3));
        this.strings.add(getString(R.string.intro_animation_text_4));
        this.strings.add(getString(R.string.intro_animation_text_5));
        this.strings.add(getString(R.string.intro_animation_text_6));
        // Seven strings; once more lines than that have been typed they repeat from the first.
        this.strings.add(getString(R.string.intro_animation_text_7));

        // make the typewriters layout as high as the visible typewriters
        this.typewriterTextViewHeight = (int) resources.getDimension(R.dimen.intro_animation_text_height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) typeWritersLayout.getLayoutParams();
        // Height of three rows, for example 3 × 40 px = 120 px if the dimension resolves to 40 px,
        // which puts the fourth view at y = 120 just below.
        layoutParams.height = this.typewriterTextViewHeight * VISIBLE_TYPEWRITERS;
        typeWritersLayout.setLayoutParams(layoutParams);

        // inflate and add typewriter textviews
        this.inflater = getLayoutInflater();
        for (int i = 0; i < TOTAL_TYPEWRITERS; i++) {
            // attachToRoot is false, so each view gets the container's layout params but is added
            // explicitly after its y is set.
            TypewriterTextView tv = (TypewriterTextView) this.inflater.inflate(R.layout.item_intro_typewriter, typeWritersLayout, false);
            this.typewriterTextViews.add(tv);
            // Stacks the four views at 0, h, 2h and 3h.
            tv.setY(this.typewriterTextViewHeight * i);
            this.typeWritersLayout.addView(tv);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentNavigator activity = getActivitySafe();

        // Only whether a non-empty list comes back matters; its entries are not read.
        SettingsManager.getInstance().getNativeAdSettings(activity,
                "BatteryBooster", true, new TmeResultCallback(){
                    @Override
                    public void onResult(Object result) {
                        handleBatteryBoosterSettings((List<SettingsModel.NativeAdSetting>)result);

                    }

                    public void handleBatteryBoosterSettings(List<SettingsModel.NativeAdSetting> settings){
                        try{
                            if(settings != null && settings.size() != 0){
                                batteryBoosterNativePresent = true;
                            }

                        } catch (Throwable thr){}
                    }
                });
        // get startup animation settings
        SettingsManager.getInstance().getInterstitialSettings(activity, true, new TmeResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleStartupAnimationSettings((List<SettingsModel.InterstitialSetting>)result);
                    }

                    public void handleStartupAnimationSettings(List<SettingsModel.InterstitialSetting> settings) {

                        try{
                            // Non-empty interstitial settings mean an ad may be shown, so the
                            // intro plays while it loads; otherwise the intro is hidden and the
                            // booster starts with windowFocus true, letting the boost screen boost
                            // by itself. Throwables in either branch are swallowed.
                            if (settings != null && settings.size() != 0) {
                                // start intro animation
                                startAnim();
                            } else {
                                // no animation
                                lottieAnimationView.setVisibility(View.GONE);
                                startBooster(true);
                            }

                        } catch (Throwable thr){}
                    }
                });

    }


    /**
     * Once an open interstitial is ready, check
     * if we can finish the intro animation
     */
    @Override
    public void onOpenInterstitialReady() {
        super.onOpenInterstitialReady();

        // set flag to notify that we already loaded an interstitial
        interstitialLoadingCompleted = true;

        // check if we can finish the animation
        checkIfEndAnimation();
    }

    @Override
    public void onAllInterstitialsLoadFailed() {
        super.onAllInterstitialsLoadFailed();

        // set flag to notify that we already failed loading all interstitials
        interstitialLoadingCompleted = true;

        // check if we can finish the animation
        checkIfEndAnimation();
    }

    /**
     * Uses lottieAnimationView, so it must run after onViewCreated has found the views.
     */
    protected void startAnim() {
        // set animation json file to view
        this.lottieAnimationView.setAnimation("intro_animation.json");

        // set animation speed. 1.5x normal speed
        this.lottieAnimationView.setSpeed(1.5f);

        // add callback to know when the animation is finished
        this.lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            // Typing starts only after the full Lottie run, so scrolling, and with it the end
            // check, waits for the whole intro.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // start typewriters
                animateTypeWriter();
            }
        });

        // start animation
        this.lottieAnimationView.playAnimation();
        // Set right after play begins; subclasses use it to tell that the intro is running.
        this.animationOn = true;
    }

    /**
     * Animate type writers
     */
    private void animateTypeWriter() {
        // if already typing the last textview within the window, just continue with the last textview
        int typewriterTextViewindex = scrollTypewriters ? typewriterTextViews.size() -2 : currentTypewriterIndex;
        TypewriterTextView typewriterTextView = typewriterTextViews.get(typewriterTextViewindex);

        // get string index. if index is bigger than the total size, loop within string size
        int stringIndex = currentTypewriterIndex < strings.size() ? currentTypewriterIndex : currentTypewriterIndex % strings.size();
        String str = strings.get(stringIndex);

        // type string
        isTypewriterAnimationInProgress = true;
        typewriterTextView.typeText(str, new TypewriterTextView.TypingCallback() {
            @Override
            public void onTypingFinished() {
                isTypewriterAnimationInProgress = false;

                // increase current index
                currentTypewriterIndex++;

                // check if we need to start changing textviews
                if (currentTypewriterIndex >= typewriterTextViews.size() - 1) {
                    scrollTypewriters = true;
                }

                // continue with logic
                if (!scrollTypewriters) {
                    animateTypeWriter();
                } else {
                    // A finished line is the point where the intro may end; if it does not, the
                    // rows scroll up and another line is typed.
                    if (!checkIfEndAnimation()){
                        final List<Float> startPositions = new ArrayList<>();
                        final List<Float> endPositions = new ArrayList<>();

                        // Each target is one row above the current y, so rows at 0, h, 2h and 3h
                        // move to -h, 0, h and 2h.
                        for (TypewriterTextView tvw : typewriterTextViews) {
                            startPositions.add(tvw.getY());
                            endPositions.add(tvw.getY() - typewriterTextViewHeight);
                        }

                        // Kept true through the 200 ms scroll, and animateTypeWriter sets it again
                        // at once, so the intro can end only right after a line finishes typing.
                        isTypewriterAnimationInProgress = true;
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                        valueAnimator.setDuration(DURATION_MOVE_TEXTS);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                                // loop typewriters
                                for (int i = 0; i < typewriterTextViews.size(); i++) {

                                    float y = MathUtils.mapRange(animatedValue,
                                            startPositions.get(i),
                                            endPositions.get(i),
                                            MIN_ANIMATED_VALUE,
                                            MAX_ANIMATED_VALUE);
                                    typewriterTextViews.get(i).setY(y);
                                }
                            }
                        });
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                isTypewriterAnimationInProgress = false;

                                // The top view, now at -h, is cleared and moved to the bottom row
                                // at 3h and to the end of the list, so list order keeps matching
                                // screen order and slot 2 is again the last visible row.
                                TypewriterTextView firstTypewriter = typewriterTextViews.get(0);
                                firstTypewriter.setText("");
                                firstTypewriter.setY(typewriterTextViewHeight *  VISIBLE_TYPEWRITERS);
                                typewriterTextViews.remove(firstTypewriter);
                                typewriterTextViews.add(firstTypewriter);

                                // continue with logic
                                animateTypeWriter();
                            }
                        });
                        valueAnimator.start();
                    }
                }
            }
        });
    }

    /**
     * Called from the typing callback, the loading callbacks and the timeout; while a line is
     * typed the latter three return false, and the next finished line performs the end.
     */
    private boolean checkIfEndAnimation(){
        if(scrollTypewriters && interstitialLoadingCompleted && !isTypewriterAnimationInProgress){
            endAnimation();
            return true;
        }
        return false;
    }

    /**
     * We call this function to end the animation
     */
    protected void endAnimation() {
        // Subclasses call this first and then add their own end transitions.
        this.animationOn = false;
        this.lottieAnimationView.cancelAnimation();
    }

    /**
     * windowFocus is stored inverted as dont_boost: true lets the boost screen boost on its own,
     * and false leaves the boost to the caller, for example after an interstitial closes.
     */
    protected void startBooster(boolean windowFocus) {
        // dont start boost if there is no activity
        FragmentNavigator navigator = getActivitySafe();
        if (getActivitySafe() == null) {
            return;
        }

        // start next one
        if(batteryBoosterNativePresent){
            this.boostFragment = new BoostScreenFragment();
            Bundle args = new Bundle();
            args.putBoolean("extra_start_launcher_when_done", true);
            args.putBoolean("dont_boost", !windowFocus);
            this.boostFragment.setArguments(args);
            navigator.showFragment(this.boostFragment, false);
        } else {
            BoostScreenFragment.startLauncher(getContext());
            navigator.showFragment(null, false);
            navigator.finishScreen();
        }
    }

    /**
     * Schedule the set launcher as default notification
     */
    protected void scheduleSetLauncherAsDefaultNotification() {
        FragmentNavigator navigator = getActivitySafe();
        if (navigator == null) {
            return;
        }

        // The reminder is due one minute from now.
        final long oneMin = 60000;
        AlarmInfo setAsDefaultInfo = new AlarmInfo();
        // Alarm ids 100, 101 and 103 keep the three scheduled alarms apart.
        setAsDefaultInfo.alarmId = 100;
        setAsDefaultInfo.triggerAtMillis = Calendar.getInstance().getTimeInMillis() + oneMin;
        setAsDefaultInfo.intervalMillis = -1L;
        AlarmScheduler.getInstance().schedule(navigator, setAsDefaultInfo);

        AppPreferences.setLauncherAsDefaultNotificationShownCount(0);
    }

    protected void scheduleUploadSessionToGoogleAnalytics() {
        AlarmInfo uploadSessionInfo = new AlarmInfo();
        uploadSessionInfo.alarmId = 101;
        // One day, both for the first run and for the repeat interval.
        uploadSessionInfo.triggerAtMillis = Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_DAY;
        uploadSessionInfo.intervalMillis = AlarmManager.INTERVAL_DAY;
        AlarmScheduler.getInstance().schedule(getApplicationContext(), uploadSessionInfo);
    }

    protected void scheduleUploadUserPropertiesToFacebookAnalytics() {
        AlarmInfo uploadPopupInfo = new AlarmInfo();
        uploadPopupInfo.alarmId = 103;
        uploadPopupInfo.triggerAtMillis = Calendar.getInstance().getTimeInMillis() + 20000;
        // The first upload is due 20 s from now, then every 14,400,000 ms, which is 4 hours.
        uploadPopupInfo.intervalMillis = 14400000L;
        AlarmScheduler.getInstance().schedule(getApplicationContext(), uploadPopupInfo);
    }

    /**
     * Needs an attached navigator; when the fragment is detached nothing is set up, not even the
     * preference flags.
     */
    protected void setupLauncher() {
        final FragmentNavigator navigator = getActivitySafe();
        if (navigator == null) {
            return;
        }

        // enable launcher activity
        AppUtils.setComponentEnabled(navigator, Launcher.class, true);

        // mark we already saw first user screen
        AppPreferences.setStartActivityShown(true);

        // mark app is launched
        AppPreferences.setFirstLaunch(true);

        // start campaign
        CampaignScheduler.startCampaign(getContext());

        // schedule google analytics session upload
        scheduleUploadSessionToGoogleAnalytics();

        // schedule facebook analytics user property upload
        scheduleUploadUserPropertiesToFacebookAnalytics();

        // schedule launcher as default notification
        scheduleSetLauncherAsDefaultNotification();

        // start cleaner service
        AppUtils.startCleanerService(getContext());
        // Right after the cleaner service starts, device alerts are set to event-based and the
        // cross-promo offset to 1.
        AppPreferences.markCleanerDeviceAlertEventBased();
        AppPreferences.setCleanerDeviceAlertCrossPromoOffset(1);
    }
}
