package com.dramerio.genericthemelibrary.controller;

import android.content.Context;
import android.content.Intent;

import com.dramerio.genericthemelibrary.apply.ApplyStep;
import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.apply.StepProvider;
import com.dramerio.genericthemelibrary.listeners.StepListener;
import com.dramerio.genericthemelibrary.detection.InstallStatusChecker;
import com.dramerio.genericthemelibrary.detection.PackageChecker;
import com.dramerio.genericthemelibrary.steps.DefaultThemeSource;
import com.dramerio.genericthemelibrary.steps.DetectorFactory;
import com.dramerio.genericthemelibrary.steps.StepListFactory;
import com.dramerio.genericthemelibrary.views.ThemeActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * ThemeController class that handles the steps to apply a theme
 * by executing these different payloads.
 */
public class ThemeController implements StepListener {

    /**
     * Payload for controlling the theme apply steps with.
     */
    private StepProvider settings;

    /**
     * Context for creating the themes with.
     */
    private Context context;

    /**
     * Theme source for providing the themes.
     */
    private DefaultThemeSource themeSource;

    /**
     * Current selected theme for the target.
     */
    private AppTarget selectedTheme;

    /**
     * The view that controls the context.
     */
    private ThemeActivity2 view;

    /**
     * List of steps to do to apply the theme.
     */
    private List<ApplyStep> steps = new ArrayList<>(); //default assignment

    /**
     * Constructor
     */
    public ThemeController(Context context, StepProvider themes, String defaultPackageName) {
        this.context = context;
        this.settings = themes;
        // The context must be a ThemeActivity2, or this cast throws ClassCastException.
        this.view = (ThemeActivity2) context;

        // This must come before refresh, which reads themeSource. The defaults loaded here make
        // the list non-empty on the first refresh.
        createThemeSource(defaultPackageName);
        refresh();

    }

    /**
     * Refresh the view/controller
     * by selecting a theme and creating the needed steps.
     * <p/>
     * This does NOT reload the themes list; use reloadThemes for that.
     */
    protected void refresh() {
        // On an empty list the previous selection and steps are kept. This check also keeps get(0)
        // in selectTheme in bounds.
        if (themeSource.getThemes().size() > 0) {
            selectTheme();
            createSteps();
        }
    }

    /**
     * Create the ThemeSource for handling themes stored in memory.
     *
     * @param defaultPackageOverride package name unique identifier for installing the theme.
     */
    private void createThemeSource(String defaultPackageOverride) {
        this.themeSource = new DefaultThemeSource(context, defaultPackageOverride);
    }

    /**
     * Reset the themes list by loading in new data.
     * Then call refresh to push it to the view.
     *
     * @param themeName      name of the main theme to apply.
     * @param themePkg       package unique identifier for the main theme.
     * @param themeStoreUrl  store url to install the main theme.
     * @param alternateThemes list of other app themes to find.
     */
    public void reloadThemes(String themeName, String themePkg, String themeStoreUrl, List<String> alternateThemes) {
        // Replaces the theme list, then reselects and rebuilds the steps from the new list.
        this.themeSource.loadThemes(themeName, themePkg, themeStoreUrl, alternateThemes);
        refresh();
    }

    /**
     * Select a theme for to apply by.
     */
    private void selectTheme() {
        InstallStatusChecker detector = DetectorFactory.create();
        AppTarget activeTheme = null;
        AppTarget installedTheme = null;
        AppTarget installedButNotAppliedTheme = null;

        // look through the installed themes and sort them by their detected status
        for (AppTarget theme : themeSource.getThemes()) {
            // Only installed packages are considered. In each group the first match in list order
            // wins.
            if (PackageChecker.isInstalled(context, theme.getPackageName())) {
                if (installedTheme == null) {
                    installedTheme = theme;
                }
                int status = detector.getStatus(context, theme.getPackageName());
                // Status 0 or 2 counts as active. Any other status makes the theme a candidate
                // only if isApplied is false.
                if (status == 0 || status == 2) {
                    if (activeTheme == null) {
                        activeTheme = theme;
                    }
                } else if (installedButNotAppliedTheme == null && !theme.isApplied()) {
                    installedButNotAppliedTheme = theme;
                }
            }
        }

        // select which theme we have (in order of importance)
        // 1. Installed theme with status 0 or 2.
        // 2. Installed theme that is not applied.
        // 3. Any installed theme.
        // 4. Just report theme number one.
        if (activeTheme != null) {
            selectedTheme = activeTheme;
        }  else if (installedButNotAppliedTheme != null) {
            selectedTheme = installedButNotAppliedTheme;
        } else if (installedTheme != null) {
            selectedTheme = installedTheme;
        } else {
            // Nothing is installed, so this falls back to index 0, the main target after
            // loadThemes.
            selectedTheme = themeSource.getThemes().get(0);
        }
    }

    /**
     * Create steps for this controller by looking through
     * the settings and creating an apply step on that flow.
     */
    private void createSteps() {
        // Passes this controller as the listener, so steps report back through onStepComplete.
        steps = StepListFactory.create(context, selectedTheme, settings, this);
    }

    /**
     * Update the steps that have happened by checking the
     * most recent actions.
     *
     * @param action step to update the pipeline of steps to.
     */
    private void updateSteps(ApplyStep action) {
        // Order: views are marked first, then the end check, then advancing.
        updateViews();
        finishIfLast(action);
        advance(action);
    }

    /**
     * Handles advancing the theme steps (either install, activate, apply)
     * to outline the order and execute the code and check the states.
     *
     * @param action step to execute.
     */
    private void advance(ApplyStep action) {
        // A null action starts at the first step in the list. Only the step right after the action
        // is ever looked at, because the loop breaks there.
        boolean next = action == null; //Advance if it's the initial step
        if (action == null || action.getStage() != 1) {
            for (ApplyStep step : steps) {
                if (next) {
                    // Only an unlabelled next step runs at once; a labelled one waits.
                    if (step.getTag() == null) {
                        executeNext(action);
                    }
                    break;
                }

                if (step.equals(action)) {
                    next = true;
                }
            }
        }
    }

    /**
     * Handle the current step for the user
     * or finish up steps if we are on it.
     *
     * @param action step to execute.
     */
    private void finishIfLast(ApplyStep action) {
        // Ends the flow only when a non-null action not in stage 1 is the last step.
        if ((action != null && action.getStage() != 1) && action.equals(steps.get(steps.size() - 1))) {
            view.finishSteps();
        }
    }

    /**
     * Handle when a step has completed; for a step of type 1
     * the activity is brought back to the front first.
     *
     * @param action step to execute.
     */
    @Override
    public void onStepComplete(ApplyStep action) {
        // For type 1 the activity is brought to the front before the steps update.
        if (action.getType() == 1) {
            restartActivity();
        }

        updateSteps(action);
    }

    /**
     * Execute the next pending step without skipping any.
     */
    public void dismiss() {
        // Null excludes nothing, so the first step in stage 1 or 2 runs.
        executeNext(null);
    }

    /**
     * Execute the next step, skipping the given one if it is in stage 2.
     */
    public void executeNext(ApplyStep action) {
        for (ApplyStep step : steps) {
            // At most one step runs per call: the first in stage 1, or in stage 2 unless it is the
            // given action.
            if (step.getStage() == 1 || (step.getStage() == 2 && !step.equals(action))) {
                step.execute();
                break;
            }
        }
    }

    /**
     * Update the view (the steps) to reflect the
     * state things.
     */
    public void updateViews() {
        // Steps before the first one in stage 1 or 2 get markCompleted, that step gets
        // markCurrent, and later steps get markUpcoming. Steps with a null tag are not marked.
        boolean current = false;
        for (ApplyStep step : steps) {
            Object tag = step.getTag();
            if (!current && (step.getStage() == 1 || step.getStage() == 2)) {
                if (tag != null) {
                    view.markCurrent(tag);
                }
                current = true;
            } else if (tag != null) {
                if (current) {
                    view.markUpcoming(tag);
                } else {
                    view.markCompleted(tag);
                }
            }
        }
    }

    /**
     * Notify completion on every step of the given class.
     *
     * @param className class of the steps to notify.
     */
    public void resetStep(Class<? extends ApplyStep> className) {
        for (ApplyStep step : steps) {
            // Classes must match exactly; every matching step is notified, not just the first.
            if (step.getClass() == className) {
                step.notifyComplete();
            }
        }
    }

    /**
     * Get the selected theme.
     *
     * @return app target that is selected here.
     */
    public AppTarget getSelectedTheme() {
        return this.selectedTheme;
    }

    /**
     * Bring the activity back to the front by starting it again.
     */
    private void restartActivity() {
        Intent intent = new Intent(context, view.getClass());
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

}
