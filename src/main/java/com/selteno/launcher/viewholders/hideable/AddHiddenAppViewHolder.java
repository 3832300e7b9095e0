package com.selteno.launcher.viewholders.hideable;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.fragments.detailed_settings.hidden_apps.DetailedSettingsHiddenAppsSelectionFragment;

/**
 * The last tile of the hidden-apps grid: a "+" that opens the selection of apps to hide.
 */
public class AddHiddenAppViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView title;

    public AddHiddenAppViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
    }

    public void showAddButton() {
        icon.setImageResource(android.R.drawable.ic_input_add);
        title.setText(R.string.detailed_settings_hidden_apps_selection_settings);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // same way in as the settings button of the hidden-apps screen, on the selection
                Intent intent = new Intent(v.getContext(), DetailedSettingsActivity.class);
                intent.putExtra("fragment_to_load", DetailedSettingsHiddenAppsSelectionFragment.class.getName());
                v.getContext().startActivity(intent);
            }
        });
    }
}
