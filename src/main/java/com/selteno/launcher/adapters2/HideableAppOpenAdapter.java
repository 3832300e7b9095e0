/*
 * Lists apps in which an entry with an invalid package or activity name stands for an add button.
 * getItemViewType returns 0 for a real app and 1 for such a placeholder. onCreateViewHolder builds
 * the matching holder, and onBindViewHolder either binds the app or shows the add button.
 */
package com.selteno.launcher.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.selteno.launcher.R;
import com.selteno.launcher.viewholders.hideable.AddHiddenAppViewHolder;
import com.selteno.launcher.viewholders.hideable.HideableAppOpenViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HideableAppOpenAdapter extends RecyclerView.Adapter
{
    /**
     * Starts empty, so the adapter reports zero items until setApps; placeholders count as items.
     */
    private List<AppSettingsInfo> apps = new ArrayList<>();

    public void setApps(
        List<AppSettingsInfo> apps)
    {
        // Keeps the caller's list itself and redraws every row.
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder genericHolder =
            null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both view types use the same row layout, inflated without a parent, and the holder
        // decides what it shows. A type other than 0 or 1 would yield null, but getItemViewType
        // returns only these two.
        View view = inflater.inflate(
            R.layout.item_hideable_app_open, null);

        if (viewType == 0)
        {
            genericHolder = new HideableAppOpenViewHolder(view);
        }
        else if (viewType == 1)
        {
            genericHolder =
                new AddHiddenAppViewHolder(
                    view);
        }

        return genericHolder;
    }

    @Override
    public void onBindViewHolder(
        RecyclerView.ViewHolder viewHolder, int position)
    {
        if (viewHolder instanceof HideableAppOpenViewHolder)
        {
            AppSettingsInfo app = apps.get(position);
            HideableAppOpenViewHolder holder =
                (HideableAppOpenViewHolder) viewHolder;
            holder.bind(app);
        }
        else if (viewHolder instanceof AddHiddenAppViewHolder)
        {
            AddHiddenAppViewHolder holder =
                (AddHiddenAppViewHolder) viewHolder;
            holder.showAddButton();
        }
    }

    @Override
    public int getItemCount()
    {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        AppSettingsInfo app = apps.get(position);
        String packageName = app.getPackageName();
        String activityName = app.getActivityName();

        // if this is a valid item, just display it.
        if (!packageName.equals(AppSettingsInfo.INVALID_PACKAGE_NAME) &&
            !activityName.equals(AppSettingsInfo.INVALID_ACTIVITY_NAME))
        {
            return 0;
        }

        // display the add button otherwise.
        return 1;
    }
}
