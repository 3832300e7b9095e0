package com.dramerio.genericthemelibrary.listeners;

import com.dramerio.genericthemelibrary.apply.ApplyStep;

/**
 * Told when an apply step has completed.
 */
public interface StepListener {
    void onStepComplete(ApplyStep step);
}
