package com.dramerio.genericthemelibrary.views;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.dramerio.genericthemelibrary.apply.Installer;
import com.dramerio.genericthemelibrary.apply.StepProvider;
import com.dramerio.genericthemelibrary.controller.ThemeController;
import com.dramerio.genericthemelibrary.detection.DefaultStatusChecker;
import com.dramerio.genericthemelibrary.gdpr.ThemedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that applies this theme to another launcher: it owns the ThemeController with its
 * install / activate / apply steps, the step labels and the overlay page.
 */
public abstract class ThemeActivity2 extends ThemedActivity {

    /** One step label: its text, the step payload and its state. */
    public static class StepLabel {
        public static final int UPCOMING = 0;
        public static final int CURRENT = 1;
        public static final int COMPLETED = 2;

        public final String text;
        public final Object extra;
        public int state = UPCOMING;

        StepLabel(String text, Object extra) {
            this.text = text;
            this.extra = extra;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    protected OverlayPage currentOverlay;

    private ThemeController themeController;
    private DefaultStatusChecker.ContextStatusChecker statusChecker;
    private String hybridLauncherPackage;
    private final List<StepLabel> stepLabels = new ArrayList<>();
    private boolean labelsShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusChecker = new DefaultStatusChecker.ContextStatusChecker(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the home settings: report an activation that happened meanwhile
        statusChecker.checkActivation();
    }

    /** The launcher that hosts this theme, the default apply target; null for the standard one. */
    public void setHybridLauncherPackage(String packageName) {
        if (themeController != null && equals(hybridLauncherPackage, packageName)) return;
        hybridLauncherPackage = packageName;
        themeController = new ThemeController(this, getStepProvider(), packageName);
    }

    public ThemeController getThemeController() {
        if (themeController == null) {
            themeController = new ThemeController(this, getStepProvider(), hybridLauncherPackage);
        }
        return themeController;
    }

    public Installer getStatusChecker() {
        return statusChecker;
    }

    /** Runs the apply steps from the first one still to do. */
    public void applyTheme() {
        getThemeController().executeNext(null);
    }

    /** All steps are done: the theme is applied to the target. */
    public void finishSteps() {
        onThemeApplied();
    }

    public void onThemeApplied() {
        Log.d("ThemeActivity2", "theme applied");
    }

    /** Adds the label of a step and returns its tag. */
    public Object addStepLabel(String text, Object extra) {
        if (labelsShown) {
            // a new list of steps is being built
            stepLabels.clear();
            labelsShown = false;
        }
        StepLabel label = new StepLabel(text, extra);
        stepLabels.add(label);
        return label;
    }

    /** The labels built for the current steps are complete. */
    public void showSteps() {
        labelsShown = true;
        Log.d("ThemeActivity2", "steps " + stepLabels);
    }

    public void markCompleted(Object tag) {
        if (setState(tag, StepLabel.COMPLETED)) onStepCompleted(tag);
    }

    public void markCurrent(Object tag) {
        if (setState(tag, StepLabel.CURRENT)) onStepStarted(tag);
    }

    public void markUpcoming(Object tag) {
        setState(tag, StepLabel.UPCOMING);
    }

    /** Sets the label's state; true when it changed. */
    private boolean setState(Object tag, int state) {
        if (!(tag instanceof StepLabel) || ((StepLabel) tag).state == state) return false;
        ((StepLabel) tag).state = state;
        return true;
    }

    /** Shows the page over the content (null hides the current one). */
    public void showOverlay(OverlayPage overlay, boolean animate) {
        if (currentOverlay != null && currentOverlay != overlay) {
            currentOverlay.setVisibility(View.GONE);
        }
        currentOverlay = overlay;
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
            if (animate) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(250);
                overlay.startAnimation(fadeIn);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (currentOverlay != null) {
            showOverlay(null, false);
            onApplyCancelled();
            return;
        }
        super.onBackPressed();
    }

    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The payloads of the steps. */
    public abstract StepProvider getStepProvider();

    /** A step asks the screen for something (scope names the request). */
    public abstract Object handleStepRequest(String scope, Object args);

    public abstract void onStepStarted(Object stepTag);

    public abstract void onStepCompleted(Object stepTag);

    public abstract void onStepFailed(Object stepTag);

    /** The user left the apply flow (closed the overlay). */
    public abstract void onApplyCancelled();
}
