/*
 * Shows a file-scan screen: a scanning animation, then a success animation. After the success
 * animation, AppUtils.clearOtherAppCaches runs and the status changes to the finished message. The
 * two animations chain through end listeners. When the scan animation ends it is hidden, the
 * status is emptied, the ad container and close button are shown, and the success animation
 * starts. When the host is a BoostActivity and the layout has an ad container, a native ad is
 * requested for it at once; if that fails, CallReminderActivity.addPromotedItem is tried in the
 * same container. The close button triggers the activity's back handling.
 */
package com.selteno.launcher.cleaner.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
import com.selteno.launcher.utilities.AppUtils;
import com.dramerio.genericthemelibrary.views.BaseFragment;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;

public class FolderScanFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_folder_scan, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // May be null; every use below checks it, so a layout without it skips the ad request and
        // its reveal.
        final ViewGroup adContainer = findViewById(R.id.ad_native);
        final Button closeBtn = findViewById(R.id.btn_close);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        if (getActivity() instanceof BoostActivity) {
            BoostActivity activity = (BoostActivity) getActivity();
            if (adContainer != null) {
                activity.loadNative( new TmeNativeConfig()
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
                                // The ad error can arrive after the fragment has left its
                                // activity; then no fallback is placed.
                                if (getActivitySafe() == null) {
                                    return;
                                }
                                // Any Throwable from the fallback is discarded, so the ad error
                                // never propagates out of this callback.
                                try {
                                    CallReminderActivity.addPromotedItem("FileScan", adContainer);
                                } catch (Throwable t) {}
                            }
                        }));
            }
        }

        final TextView statusTextView = findViewById(R.id.tv_file_scan_status);
        statusTextView.setText(R.string.scanning_files);

        final LottieAnimationView successAnimationView = findViewById(R.id.success_animation_view);
        successAnimationView.setAnimation("success.json");
        successAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // getContext is null once the fragment is detached, so the text change and the
                // cache clearing are skipped if the animation ends after that.
                if (getContext() != null) {
                    statusTextView.setText(R.string.finished_scan);
                    AppUtils.clearOtherAppCaches(getActivity());
                }
            }
        });

        final LottieAnimationView scanAnimationView = findViewById(R.id.scan_animation_view);
        scanAnimationView.setAnimation("form_submitted.json");
        scanAnimationView.playAnimation();
        // Repeat count 3 with REVERSE mode gives four passes, forward and backward in turn; the
        // end listener fires only after the last one.
        scanAnimationView.setRepeatCount(3);
        scanAnimationView.setRepeatMode(ValueAnimator.REVERSE);
        scanAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getContext() != null) {
                    scanAnimationView.setVisibility(View.GONE);
                    statusTextView.setText("");
                    if (adContainer != null) {
                        // The ad container and close button are shown only when scanning ends.
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    closeBtn.setVisibility(View.VISIBLE);
                    successAnimationView.playAnimation();
                }
            }
        });

        // An EXTRA_MESSAGE on the activity's intent replaces the scanning text set above, since
        // this runs later; the scan-end listener still empties it.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                String statusMsg = intent.getStringExtra("EXTRA_MESSAGE");
                if (statusMsg != null) {
                    statusTextView.setText(statusMsg);
                }
            }
        }
    }

}
