/*
 * Decides on launch whether to show a consent text with two links or to move straight on to the
 * next screen. onCreate inflates the layout, initViews wires the links and hides the content, and
 * launcher detection fills the hybrid fields before registering this activity as the service's
 * result listener. onResult then either calls initLibs and proceedToNextScreen or makes the
 * content visible. Tapping agree calls markAgreed, initLibs(7) and reportAgreement, and also
 * proceeds. proceedToNextScreen reads the two hybrid fields to pick the target activity and its
 * extras.
 */
package com.evvario;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.DisplayAssetHtmlActivity;
import com.romainpiel.shimmer.ShimmerButton;
import com.romainpiel.shimmer.Shimmer;
import com.elbelix.views.ThemeActivity;
import com.dramerio.genericthemelibrary.gdpr.GdprService;
import com.dramerio.tmelib.TmeResultCallback;

/**
 * Consent screen. It stays invisible until onResult says the user must be asked; otherwise it
 * forwards straight to RootActivity or ThemeActivity.
 */
public class GDPRActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, GdprService.GdprResultListener  {

    protected static final transient Class<? extends Activity> rootActivityClass = RootActivity.class;
    protected static final transient Class<? extends Activity> themeActivityClass = ThemeActivity.class;

    protected View gdprView;

    protected TextView policyText;

    protected ShimmerButton agreeButton;

    /**
     * Set only by the detection callbacks: true after onThemeLauncher, false after onLauncher. It
     * picks the target activity, the intent action and the value passed to initLibs in onResult.
     */
    protected boolean hybridLauncher;

    /**
     * Package name reported by onThemeLauncher, null after onLauncher; when non-null it travels to
     * the next screen as the hybridLauncherPackageName extra.
     */
    protected String hybridLauncherPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the Application class to implement GdprService; otherwise it throws
        // ClassCastException here and in every other method that does the same cast.
        final GdprService gdprService = (GdprService) getApplication();
        setContentView(R.layout.activity_gdpr_v1);
        // Runs before the result listener is registered, so gdprView exists by the time onResult
        // may call showContent.
        initViews();

        com.dramerio.tmelib.internal.settings.SettingsManager.getInstance().requestSettings(new TmeResultCallback<com.dramerio.tmelib.internal.settings.AppSettings>() {
            @Override
            public void onResult(com.dramerio.tmelib.internal.settings.AppSettings settings) {

            }
        });
        ActivityUtils.setUp(this);
        // The answer may come after the activity is gone, hence the isAlive checks. Both branches
        // set the hybrid fields before calling the service, so onResult and proceedToNextScreen
        // see them.
        new LauncherDetector().detectLauncher(GDPRActivity.this, new LauncherDetector.LauncherCallback() {
            @Override
            public void onLauncher() {
                if (!ActivityUtils.isAlive(GDPRActivity.this))
                    return;
                hybridLauncher = false;
                hybridLauncherPackageName = null;
                gdprService.setResultListener(GDPRActivity.this);
            }

            @Override
            public void onThemeLauncher(String launcherPackageName) {
                if (!ActivityUtils.isAlive(GDPRActivity.this))
                    return;
                hybridLauncher = true;
                hybridLauncherPackageName = launcherPackageName;
                gdprService.setResultListener(GDPRActivity.this);
            }
        });
    }

    protected void initViews() {
        gdprView = findViewById(R.id.gdpr);
        policyText = findViewById(R.id.gdpr_policy);
        agreeButton = findViewById(R.id.gdpr_agree_btn);
        // Kept in a field so onDestroy can cancel the animation on the agree button.
        shimmerAnimator = new Shimmer();
        shimmerAnimator.start(agreeButton);
        String gdpr_policy = getString(R.string.gdpr_policy);
        SpannableString spannableString = new SpannableString(gdpr_policy);


        String privacyPolicy = "Privacy Policy";
        // indexOf finds only the first occurrence, and only this exact English phrase; a
        // translation without it gets no link. For "Read our Privacy Policy" the start is 9 and
        // the span covers 9 to 23.
        int startFirstLink = gdpr_policy.indexOf(privacyPolicy);
        if (startFirstLink != -1) {
            ClickableSpan privacyPolicySpan = new ClickableSpan() {
                public void onClick(View tv) {
                    openPrivacyPolicy();
                }
            };
            // Exclusive on both ends, so text inserted right at either edge of the phrase doesn't
            // join the link.
            spannableString.setSpan(privacyPolicySpan, startFirstLink, startFirstLink + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        String termsOfUse = "Terms of Use";

        int startSecondLink = gdpr_policy.indexOf(termsOfUse);

        if (startSecondLink != -1) {
            ClickableSpan termsOfUseSpan = new ClickableSpan() {
                public void onClick(View tv) {
                    openTermsOfUse();
                }
            };
            spannableString.setSpan(termsOfUseSpan, startSecondLink, startSecondLink + termsOfUse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        policyText.setText(spannableString);
        // Without LinkMovementMethod the TextView doesn't route taps to the ClickableSpans, so
        // neither link would open.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the layout's space reserved while the answer is
        // pending.
        gdprView.setVisibility(View.INVISIBLE);
    }

    private Shimmer shimmerAnimator;

    protected void showContent() {
        gdprView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        final GdprService gdprService = (GdprService) getApplication();
        gdprService.markAgreed();
        // Read before initLibs(7), so the check below sees the state from before this
        // initialization.
        int curState = gdprService.getState();

        gdprService.initLibs(7);
        final Runnable onAgreedRunnable = new Runnable() {
            @Override
            public void run() {
                // Failures in reporting are swallowed, so when the runnable runs inline a throw
                // can't stop the call to proceedToNextScreen.
                try {
                    if (gdprService != null) {
                        gdprService.reportAgreement();
                    }
                } catch (Throwable ignored) {
                }
            }
        };
        // When the state was 7 the report runs now; for any other state it is posted to the main
        // thread 200 ms later.
        if (curState == 7) {
            onAgreedRunnable.run();
        } else
            new Handler(Looper.getMainLooper()).postDelayed(
                    onAgreedRunnable,
                    200
            );
        // Called without waiting for the report; proceedToNextScreen applies its own state check
        // and may also delay by 200 ms.
        proceedToNextScreen();
    }

    @Override
    public void onResult(final boolean userInCountry, final boolean userWasAsked) {
        if (!ActivityUtils.isAlive(GDPRActivity.this))
            return;
        final GdprService gdprService = (GdprService) getApplication();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Three outcomes: userInCountry false proceeds, userInCountry true with
                    // userWasAsked true proceeds, and userInCountry true with userWasAsked false
                    // shows the consent text. In the proceed case initLibs receives 7 in hybrid
                    // mode and 2 otherwise.
                    if (!userInCountry || userWasAsked) {
                        gdprService.initLibs(hybridLauncher
                                ? 7
                                : 2
                        );
                        proceedToNextScreen();
                    } else {
                        showContent();
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Builds the intent from the hybrid fields and starts it, immediately or 200 ms later
     * depending on the service state, then finishes this activity.
     */
    protected void proceedToNextScreen() {
        if (!ActivityUtils.isAlive(GDPRActivity.this))
            return;
        try {
            GdprService gdprService = (GdprService) getApplication();
            int curState = gdprService.getState();
            final Class<? extends Activity> targetClass
                    = hybridLauncher ? themeActivityClass : rootActivityClass;
            // Only hybrid mode sets an action on the intent; the plain path leaves it unset.
            final String intentAction = hybridLauncher ? "UNKNOWN_ACTION" : null;
            final Intent intent = new Intent(GDPRActivity.this, targetClass);
            if (intentAction != null)
                intent.setAction(intentAction);
            if (hybridLauncherPackageName != null)
                intent.putExtra("hybridLauncherPackageName", hybridLauncherPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Runnable proceedToNextScreenRunnable = new Runnable() {
                @Override
                public void run() {
                    // Rechecked because the runnable may run 200 ms after scheduling, when the
                    // activity could already be finishing.
                    if (!ActivityUtils.isAlive(GDPRActivity.this))
                        return;
                    try {
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_intro, R.anim.fade_out_intro);
                        // finish() after starting the target removes the consent screen, so Back
                        // from the next screen doesn't return here.
                        finish();
                    } catch (Throwable ignored) {
                    }
                }
            };
            if (curState == 7) {
                proceedToNextScreenRunnable.run();
            } else
                new Handler(Looper.getMainLooper()).postDelayed(
                        proceedToNextScreenRunnable,
                        200
                );
        } catch (Throwable ignored) {
        }
    }

    protected void openTermsOfUse() {
        // The base URL comes from the studio.example system property, with a built-in default, and
        // the page file name is appended to it.
        openUrl(System.getProperty("studio.example", "http://studio.example/") + "terms-of-use.html");
    }

    protected void openPrivacyPolicy() {
        openUrl(System.getProperty("studio.example", "http://studio.example/") + "app-privacy-policy.html");
    }

    /**
     * LibraryUtils.useInAppBrowser decides between an in-app page viewer that receives the URL as
     * the Url extra and an external ACTION_VIEW intent.
     */
    protected void openUrl(String url) {
        if (com.dramerio.genericthemelibrary.LibraryUtils.useInAppBrowser(this)) {
            Intent inAppBrowser = new Intent(this, DisplayAssetHtmlActivity.class);
            inAppBrowser.putExtra("Url", url);
            startActivity(inAppBrowser);

        } else {
            Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        }


    }

    @Override
    protected void onDestroy() {
        // Stops the shimmer started in initViews and clears the result listener set during
        // launcher detection, before the activity is torn down.
        if (shimmerAnimator != null)
            shimmerAnimator.cancel();
        ((GdprService) getApplication()).clearResultListener();
        super.onDestroy();
    }
}
