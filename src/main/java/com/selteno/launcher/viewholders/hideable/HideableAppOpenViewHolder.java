/*
 * Each cell is bound to a hidden app's stored package and activity names. A tap launches exactly
 * that activity. The holder keeps the bound app so that the click listener, set once in the
 * constructor, always acts on the app bound last. showApp is package-visible so the check-list
 * holder can reuse the same icon and label lookup.
 */
package com.selteno.launcher.viewholders.hideable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.selteno.launcher.R;

/**
 * A hidden app in the hidden-apps grid: its icon and label; a tap starts the app.
 */
public class HideableAppOpenViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView title;
    /**
     * Null until bind is called, so a tap before binding does nothing.
     */
    private AppSettingsInfo app;

    public HideableAppOpenViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);

        // Set once here rather than in bind, so a recycled holder keeps a single listener that
        // reads the current app field.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(v.getContext());
            }
        });
    }

    public void bind(AppSettingsInfo app) {
        this.app = app;
        showApp(app, icon, title);
    }

    /**
     * The app's icon and label; the package name alone when its activity is gone.
     */
    static void showApp(AppSettingsInfo app, ImageView icon, TextView title) {
        PackageManager packageManager = icon.getContext().getPackageManager();
        try {
            // Looks up the exact stored activity, so an app whose activity was renamed or removed
            // falls into the catch even if its package is still installed.
            ActivityInfo info = packageManager.getActivityInfo(
                    new ComponentName(app.getPackageName(), app.getActivityName()), 0);
            icon.setImageDrawable(info.loadIcon(packageManager));
            title.setText(info.loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            // the activity is gone; show the package name without an icon
            icon.setImageDrawable(null);
            title.setText(app.getPackageName());
        }
    }

    private void openApp(Context context) {
        if (app == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(app.getPackageName(), app.getActivityName()));
            // NEW_TASK lets the launch start from any context, and RESET_TASK_IF_NEEDED lets the
            // system reset an existing task of the app when it is brought forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
