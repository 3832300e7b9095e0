/*
 * States are read from and applied through the bound ListItem. The icon changes only when tryApply
 * reports success, so a refused change leaves the tile showing the old state.
 */
package com.selteno.launcher.viewholders.settings;

import android.view.MotionEvent;
import android.view.View;

import com.dramerio.gummybutton.GummyButton;
import com.selteno.launcher.model.selection.ListItem;
import com.selteno.launcher.model.selection.SelectableItem;
import com.selteno.launcher.model.selection.SelectionItem;
import com.selteno.launcher.settings.ui.SettingHolder;

import java.util.List;

/**
 * Tile with several states (e.g. ringer mode): shows the selected state's icon; a tap applies the
 * next state of the list, after the last comes the first.
 */
public class SettingsCycleViewHolder extends SettingHolder {

    public SettingsCycleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(SelectionItem model) {
        super.bind(model);
        // The model must be a ListItem, because the cast fails for any other kind.
        icon.setImageResource(((ListItem) model).getSelected().getIcon());
    }

    @Override
    public GummyButton.Action createAction() {
        return new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent ev) {
                if (!(model instanceof ListItem)) {
                    return;
                }
                ListItem item = (ListItem) model;
                List<SelectableItem> items = item.getItems();
                if (items == null || items.isEmpty()) {
                    return;
                }
                // SelectableItem does not override equals, so only the same instance matches. When
                // nothing matches, index is -1 and the next step picks the first state.
                int index = items.indexOf(item.getSelected());
                // Example: with three states and index 2, (2 + 1) % 3 gives 0 and wraps to the
                // first state; an index of -1 also gives 0.
                SelectableItem next = items.get((index + 1) % items.size());
                if (item.tryApply(next)) {
                    icon.setImageResource(next.getIcon());
                }
            }
        };
    }
}
