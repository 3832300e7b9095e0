package com.dramerio.genericthemelibrary.steps;

import android.content.Context;

import com.dramerio.genericthemelibrary.apply.ApplyStep;
import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.apply.StepProvider;
import com.dramerio.genericthemelibrary.listeners.StepListener;
import com.dramerio.genericthemelibrary.theme.steps.ActivateStep;
import com.dramerio.genericthemelibrary.theme.steps.ApplyThemeStep;
import com.dramerio.genericthemelibrary.theme.steps.InstallStep;

import java.util.List;

/**
 * StepListFactory to create instances of the StepBuilder
 * to create the list of available steps.
 */
public class StepListFactory {

    /**
     * Create a new instance.
     *
     * @param context  context to create steps in.
     * @param target   target of the apply.
     * @param settings step provider for types and such.
     * @param listener apply step listener.
     * @return new list of generated and buildered steps.
     */
    public static List<ApplyStep> create(Context context, AppTarget target, StepProvider settings, StepListener listener) {
        // Order matters: labels are numbered by it, ThemeController walks steps in it, and
        // ApplyThemeStep must be last for the maxSteps label rule.
        return new StepBuilder(context, target, settings, listener).buildSteps(
                InstallStep.class,
                ActivateStep.class,
                ApplyThemeStep.class);
    }

}
