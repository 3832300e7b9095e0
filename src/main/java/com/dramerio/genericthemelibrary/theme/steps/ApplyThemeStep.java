/*
 * Step that applies the theme through the target and reports completion immediately, without
 * waiting for any result from apply().
 */
package com.dramerio.genericthemelibrary.theme.steps;

import android.content.Context;
import android.util.Log;

import com.dramerio.genericthemelibrary.R;
import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.apply.ApplyStep;
import com.dramerio.genericthemelibrary.listeners.StepListener;

public class ApplyThemeStep extends ApplyStep {

    public ApplyThemeStep(Context context, AppTarget target, StepListener listener) {
        super(context, target, listener);
    }

    @Override
    public void execute() {
        target.apply();
        listener.onStepComplete(ApplyThemeStep.this);
        Log.d("ApplyStep", "Theme has been applied.");
    }

    @Override
    public int getType() {
        // The switch tests a fixed literal that matches the first case, so this always returns 0.
        switch ("launcher_theme") {
            case "launcher_theme":
            case "keyboard_theme":
                return 0;
        }
        return 1;
    }

    @Override
    public int getLabelRes() {
        return R.string.button_common_apply_step_apply;
    }

    @Override
    public int getStage() {
        // Always returns 2, meaning the step still has to be completed, whatever state the target
        // is in.
        return 2;
    }
}
