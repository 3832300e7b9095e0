package com.selteno.launcher.viewholders.hideable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.selteno.launcher.R;

/**
 * One app of the hide selection: icon, label and a check mark shown while the app is marked
 * hidden. A tap flips the app's hidden flag; the selection screen saves the changed ones.
 */
public class HideableAppCheckViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView title;
    private final View check;
    private AppSettingsInfo app;

    public HideableAppCheckViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        check = itemView.findViewById(R.id.check);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app == null) {
                    return;
                }
                app.setHidden(!app.isHidden());
                showChecked();
            }
        });
    }

    public void bind(AppSettingsInfo app) {
        this.app = app;
        HideableAppOpenViewHolder.showApp(app, icon, title);
        showChecked();
    }

    private void showChecked() {
        check.setVisibility(app.isHidden() ? View.VISIBLE : View.INVISIBLE);
        itemView.setActivated(app.isHidden());
    }
}
