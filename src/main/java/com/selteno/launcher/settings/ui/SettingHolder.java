/*
 * Base row holder for a settings list. The constructor finds the icon and title views and installs
 * the action a subclass builds in createAction on the row, which must be a GummyButton. bind
 * stores the model and shows its title.
 */
package com.selteno.launcher.settings.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.SelectionItem;
import com.dramerio.gummybutton.GummyButton;

public abstract class SettingHolder extends RecyclerView.ViewHolder {

    protected SelectionItem model;
    protected ImageView icon;
    protected TextView title;

    public SettingHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.setting_icon);
        title = itemView.findViewById(R.id.setting_title);

        GummyButton gummyButton = (GummyButton) itemView;
        // createAction runs inside this constructor, before any subclass field initializers, so it
        // must not rely on subclass fields.
        gummyButton.setAction(createAction());
    }

    public void bind(SelectionItem model) {
        this.model = model;
        title.setText(model.getTitle());
    }

    abstract public GummyButton.Action createAction();

}
