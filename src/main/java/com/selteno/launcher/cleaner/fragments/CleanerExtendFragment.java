/*
 * Runs the battery extend screen. It asks MemoryBooster to boost once, plays an extend animation
 * three times, and then replaces it with a success animation, the native ad container and the
 * close button. The status text starts as the extending string, or the host intent's EXTRA_MESSAGE
 * when one is set. It becomes empty when the extend animation ends, and shows the finished string
 * when the success animation ends. A native ad is requested only when the host is a BoostActivity;
 * on failure the ad container is handed to CallReminderActivity.addPromotedItem. Animation
 * callbacks check getContext() so a detached fragment leaves its views alone.
 */
package com.selteno.launcher.cleaner.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.activities.CallReminderActivity;
import com.selteno.launcher.utilities.MemoryBooster;
import com.dramerio.genericthemelibrary.views.BaseFragment;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;

/**
 * Battery extend: ends the other apps' background processes while an animation runs, then shows
 * a success animation, a native ad and the close button.
 */
public class CleanerExtendFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_cleaner_extend, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ViewGroup adContainer = findViewById(R.id.ad_native);
        final Button closeBtn = findViewById(R.id.btn_close);

        // Closing goes through the activity's back handling; the null check covers a click that
        // arrives after the fragment has left its activity.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // Only BoostActivity offers loadNative, so other hosts show no ad; a layout without the ad
        // container skips the request as well.
        if (getActivity() instanceof BoostActivity) {
            BoostActivity activity = (BoostActivity) getActivity();
            if (adContainer != null) {
                activity.loadNative(new TmeNativeConfig()
                        .setContainer(adContainer)
                        .setLocation("BatteryBooster")
                        .setAdmobContentLayout(R.layout.native_admob_content_cleaner)
                        .setAdmobInstallLayout(R.layout.native_admob_install_cleaner)
                        .setFacebookLayout(R.layout.native_facebook_cleaner)
                        .setCallback(new TmeNativeCallback() {
                            @Override
                            public void onReady() {
                                Log.v("Ads", "native BatteryBooster ready");
                            }

                            @Override
                            public void onError() {
                                Log.v("Ads", "native BatteryBooster error");
                                // The error callback can arrive after the fragment has left, so a
                                // null getActivitySafe() ends it here; any throwable from the
                                // fallback is swallowed so an ad failure cannot crash the screen.
                                if (getActivitySafe() == null) {
                                    return;
                                }
                                try {
                                    CallReminderActivity.addPromotedItem("BatteryExtend", adContainer);
                                } catch (Throwable t) {}
                            }
                        }));
            }
        }

        final TextView statusTextView = findViewById(R.id.tv_battery_extend_status);
        // Set before the intent check below, so an EXTRA_MESSAGE replaces it.
        statusTextView.setText(R.string.extending_battery);

        if (getActivity() != null) {
            MemoryBooster.boost(getActivity(), null);
        }

        final LottieAnimationView successAnimationView = findViewById(R.id.success_animation_view);
        // Only loaded here; the extend animation's end listener plays it.
        successAnimationView.setAnimation("success.json");
        successAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getContext() != null) {
                    statusTextView.setText(R.string.finished_battery_extend);
                }
            }
        });

        final LottieAnimationView extendAnimationView = findViewById(R.id.extend_animation_view);
        extendAnimationView.setAnimation("verify_phone.json");
        // A repeat count of 2 plays the animation three times in all, and onAnimationEnd fires
        // once, after the last pass.
        extendAnimationView.setRepeatCount(2);
        extendAnimationView.playAnimation();
        extendAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getContext() != null) {
                    extendAnimationView.setVisibility(View.GONE);
                    statusTextView.setText("");
                    adContainer.setVisibility(View.VISIBLE);
                    closeBtn.setVisibility(View.VISIBLE);
                    successAnimationView.playAnimation();
                }
            }
        });

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // Read under the same key the alert classes use for their message text.
                String statusMsg = intent.getStringExtra("EXTRA_MESSAGE");
                if (statusMsg != null) {
                    statusTextView.setText(statusMsg);
                }
            }
        }
    }

}
