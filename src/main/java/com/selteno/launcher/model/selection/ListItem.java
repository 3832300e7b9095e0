/*
 * Abstract selection entry that offers a list of choices; tryApply passes a choice to the
 * subclass's apply only while the entry is active.
 */
package com.selteno.launcher.model.selection;

import java.util.List;

public abstract class ListItem extends SelectionItem {
    public abstract SelectableItem getSelected();

    public boolean tryApply(SelectableItem item) {
        if (isActive()) {
            return apply(item);
        }
        return false;
    }

    protected abstract boolean apply(SelectableItem item);

    public abstract List<SelectableItem> getItems();
}
