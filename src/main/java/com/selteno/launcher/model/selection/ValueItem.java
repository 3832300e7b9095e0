/*
 * Selection entry holding an integer value with an icon; applyPercent does nothing while inactive
 * and otherwise clamps its input into 0..100 before handing it to applyValue.
 */
package com.selteno.launcher.model.selection;

public abstract class ValueItem extends SelectionItem {
    public abstract int getCurrentValue();

    public abstract int getIcon();

    public boolean applyPercent(int value) {
        if (isActive()) {
            // Out-of-range input is clamped, not rejected: 150 becomes 100 and -5 becomes 0.
            int percentFinal = clamp(value);
            return applyValue(percentFinal);
        }
        return false;
    }

    // Protected methods +++++++++++++++++++++++++++++++++++++++++++++++++++++
    protected abstract boolean applyValue(int value);

    // Private method ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private int clamp(int value) {
        int percent = value;

        if (percent < 0) {
            percent = 0;
        }

        if (percent > 100) {
            percent = 100;
        }

        return percent;
    }
}
