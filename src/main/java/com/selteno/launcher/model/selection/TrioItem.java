/*
 * Selection entry exposing three selectable items; tryApply passes a choice to apply only while
 * isActive holds, and otherwise returns false without calling it.
 */
package com.selteno.launcher.model.selection;

public abstract class TrioItem extends SelectionItem {
    public abstract SelectableItem getPrimary();

    public abstract SelectableItem getSecondary();

    public abstract SelectableItem getState();

    public boolean tryApply(SelectableItem item) {
        if (isActive()) {
            return apply(item);
        }
        return false;
    }

    protected abstract boolean apply(SelectableItem item);
}
