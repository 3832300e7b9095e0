/*
 * A tap opens a BrightnessSeekBarDialog through the host FragmentActivity's support fragment
 * manager, starting at the ValueItem's current value. For each move the dialog asks allowProgress,
 * and the item's applyPercent result decides whether the move is accepted. The tile therefore
 * keeps no value of its own.
 */
package com.selteno.launcher.viewholders.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.dramerio.gummybutton.GummyButton;
import com.selteno.launcher.dialogs.BrightnessSeekBarDialog;
import com.selteno.launcher.model.selection.SelectionItem;
import com.selteno.launcher.model.selection.ValueItem;
import com.selteno.launcher.settings.ui.SettingHolder;

/**
 * Tile with a 0..100 value (brightness): a tap opens the seek-bar dialog at the current value,
 * and every accepted move applies the new percentage.
 */
public class SettingsDialogViewHolder extends SettingHolder {

    public SettingsDialogViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(SelectionItem model) {
        super.bind(model);
        // The model must be a ValueItem, because the cast fails for any other kind.
        icon.setImageResource(((ValueItem) model).getIcon());
    }

    @Override
    public GummyButton.Action createAction() {
        return new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent ev) {
                if (!(model instanceof ValueItem)) {
                    return;
                }
                // The view's context may wrap the activity, so the activity is searched for rather
                // than cast directly.
                FragmentActivity activity = findActivity(itemView.getContext());
                // The tap is dropped when no activity is found or the activity is finishing, so no
                // dialog is shown on a closing screen.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Declared final so the anonymous listener below can capture it.
                final ValueItem item = (ValueItem) model;
                BrightnessSeekBarDialog dialog = BrightnessSeekBarDialog.newInstance(item.getCurrentValue());
                dialog.setListener(new BrightnessSeekBarDialog.BrightnessChangeListener() {
                    @Override
                    public boolean allowProgress(int progress) {
                        return item.applyPercent(progress);
                    }
                });
                // The dialog class name serves as the fragment tag.
                dialog.show(activity.getSupportFragmentManager(), BrightnessSeekBarDialog.class.getName());
            }
        };
    }

    private static FragmentActivity findActivity(Context context) {
        // Walks through base contexts until a FragmentActivity is found. An application context or
        // a plain Activity ends the walk with null, and the tap is then ignored.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
