/*
 * Step that makes the target the default app. execute registers this step as the activation
 * listener on the hosting activity's status checker and asks it for activation. The checker's
 * onActivate callback then reports the step complete. getStage returns 1, meaning user action is
 * needed, only once the target has been applied but is not yet the default; otherwise it returns
 * 0.
 */
package com.dramerio.genericthemelibrary.theme.steps;

import android.content.Context;

import com.dramerio.genericthemelibrary.R;
import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.apply.ApplyStep;
import com.dramerio.genericthemelibrary.listeners.ActivationListener;
import com.dramerio.genericthemelibrary.listeners.StepListener;
import com.dramerio.genericthemelibrary.detection.DefaultStatusChecker;
import com.dramerio.genericthemelibrary.views.ThemeActivity2;

public class ActivateStep extends ApplyStep implements ActivationListener {

    private DefaultStatusChecker.ContextStatusChecker statusChecker;

    public ActivateStep(Context context, AppTarget target, StepListener listener) {
        super(context, target, listener);
        // The context must be a ThemeActivity2 whose checker is a ContextStatusChecker, or these
        // casts throw ClassCastException.
        statusChecker = (DefaultStatusChecker.ContextStatusChecker) ((ThemeActivity2) context).getStatusChecker();
    }

    @Override
    public void execute() {
        statusChecker.setActivationListener(this);
        statusChecker.requestActivation();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getLabelRes() {
        return R.string.button_common_apply_step_activate;
    }

    @Override
    public boolean onActivate() {
        listener.onStepComplete(this);
        return false;
    }

    @Override
    public int getStage() {
        if (target.isApplied()) {
            if (!DefaultStatusChecker.isDefault(context, target.getPackageName())) {
                return 1;
            }
        }
        return 0;
    }
}
