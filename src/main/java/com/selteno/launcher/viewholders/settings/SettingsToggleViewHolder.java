/*
 * Reads the current state from the bound TrioItem and applies whichever of its primary and
 * secondary states is not current. The icon is redrawn only when tryApply succeeds.
 */
package com.selteno.launcher.viewholders.settings;

import android.view.MotionEvent;
import android.view.View;

import com.dramerio.gummybutton.GummyButton;
import com.selteno.launcher.model.selection.SelectableItem;
import com.selteno.launcher.model.selection.SelectionItem;
import com.selteno.launcher.model.selection.TrioItem;
import com.selteno.launcher.settings.ui.SettingHolder;

/**
 * On/off tile: shows the icon of the current state; a tap applies the other of the two states.
 */
public class SettingsToggleViewHolder extends SettingHolder {

    public SettingsToggleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(SelectionItem model) {
        super.bind(model);
        // The model must be a TrioItem, because the cast fails for any other kind.
        icon.setImageResource(((TrioItem) model).getState().getIcon());
    }

    @Override
    public GummyButton.Action createAction() {
        return new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent ev) {
                if (!(model instanceof TrioItem)) {
                    return;
                }
                TrioItem item = (TrioItem) model;
                // SelectableItem equality is identity, so any state other than the primary
                // instance leads to the primary, including a state that matches neither.
                SelectableItem next = item.getState().equals(item.getPrimary()) ? item.getSecondary() : item.getPrimary();
                if (item.tryApply(next)) {
                    icon.setImageResource(next.getIcon());
                }
            }
        };
    }
}
