package com.dramerio.genericthemelibrary.steps;

import android.content.Context;

import com.dramerio.genericthemelibrary.R;
import com.dramerio.genericthemelibrary.apply.ApplyStep;
import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.apply.StepProvider;
import com.dramerio.genericthemelibrary.listeners.StepListener;
import com.dramerio.genericthemelibrary.theme.ThemeEntry;
import com.dramerio.genericthemelibrary.theme.steps.ApplyThemeStep;
import com.dramerio.genericthemelibrary.theme.steps.InstallStep;
import com.dramerio.genericthemelibrary.views.ThemeActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * StepBuilder for generating list of steps.
 */
public class StepBuilder {
    private StepListener listener;
    private StepProvider settings;
    private Context context;
    private AppTarget theme;

    /**
     * Limits labelling of a trailing ApplyThemeStep; see the label loop below.
     */
    private final int maxSteps = 2;

    /**
     * Constructor
     *
     * @param context  context to create method on.
     * @param target   target app that is being targeted.
     * @param settings steps provider.
     * @param listener listener for steps.
     */
    public StepBuilder(Context context, AppTarget target, StepProvider settings, StepListener listener) {
        this.context = context;
        this.theme = target;
        this.settings = settings;
        this.listener = listener;
    }

    /**
     * Build list of steps.
     *
     * @param stepClasses the step classes to instantiate, in order.
     * @return List of steps.
     */
    public List<ApplyStep> buildSteps(Class... stepClasses) {
        List<ApplyStep> steps = new ArrayList<>();

        // Instantiate
        for (int i = 0; i < stepClasses.length; i++) {
            // Each step class needs a (Context, AppTarget, StepListener) constructor. Otherwise
            // instantiateStep prints the error and returns null.
            ApplyStep step = instantiateStep(stepClasses[i]);
            steps.add(step);

            // The payload is attached in this first loop, before any labels exist, because
            // createLabel reads getExtra.
            attachPayload(step);
        }

        int stepNumber = 0;
        for (int i = 0; i < steps.size(); i++) {
            // Every step is labelled except a final ApplyThemeStep that comes after more than
            // maxSteps labelled steps. For Install, Activate, ApplyTheme, stepNumber is 2 at the
            // last step, so it is still labelled. A fourth step in that place would not get a
            // label and setTag is never called for it.
            if (i != steps.size() - 1 || !(steps.get(i) instanceof ApplyThemeStep) || stepNumber <= maxSteps) {
                // The number is the list position (i + 1), not stepNumber, so labels follow list
                // order.
                createLabel(steps.get(i), i + 1);

                stepNumber++;
            }
        }

        ((ThemeActivity2) context).showSteps();

        return steps;
    }

    /**
     * Instantiate a step class and then pass in certain values.
     *
     * @param stepClass class of the step to instantiate.
     * @return new instance of that ApplyStep.
     */
    private ApplyStep instantiateStep(Class stepClass) {
        ApplyStep step = null;
        try {
            // Any reflection failure is caught here and the step stays null.
            step = (ApplyStep) stepClass.getDeclaredConstructor(Context.class, AppTarget.class, StepListener.class).newInstance(
                    context, theme, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return step;
    }

    /**
     * Create label for the step if it exists.
     *
     * @param step   step to create the label for.
     * @param number the step number or position in the stack. To pass to list item adder.
     */
    private void createLabel(ApplyStep step, int number) {
        // Set Label
        Object label = null;
        // A zero label resource means no label, and the tag is set to null.
        // ThemeController.advance treats a null tag as a step to run without waiting.
        if (step.getLabelRes() != 0) {
            String labelText = context.getResources().getString(step.getLabelRes());
            if (step instanceof InstallStep) {
                // Install labels take the target name, other labels take the suffix string, and
                // ApplyThemeStep text is used as is.
                labelText = String.format(labelText, step.getTarget().getName());
            } else if (!(step instanceof ApplyThemeStep)) {
                labelText = String.format(labelText,
                        context.getResources().getString(R.string.button_apply_step_suffix));
            }

            // With number 2 the label text becomes "2. " followed by the text.
            labelText = number + ". " + labelText;
            Object suffix = step.getExtra();

            label = ((ThemeActivity2) context).addStepLabel(labelText, suffix);
        }

        step.setTag(label);
    }

    /**
     * Attach the payload (additional fields) to the steps.
     *
     * @param step new instance to attach additional parameters to.
     */
    private void attachPayload(ApplyStep step) {

        if (this.settings != null) {
            // Apply values to steps
            for (ThemeEntry entry : this.settings.getSteps()) {
                // Classes must match exactly, so subclasses do not match. When several entries
                // match, the last one wins. With null settings no payload is set.
                if (entry.getStepClass() == step.getClass() && entry.getTargetClass() == step.getTarget().getClass()) {
                    step.setExtra(entry.getPayload());
                }
            }
        }
    }

}
