/*
 * Shows a list of apps with one checkable row each, binding every AppSettingsInfo to a
 * HideableAppCheckViewHolder at its position.
 */
package com.selteno.launcher.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.selteno.launcher.R;
import com.selteno.launcher.viewholders.hideable.HideableAppCheckViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HideableAppSelectionAdapter extends
    RecyclerView.Adapter<
        HideableAppCheckViewHolder>
{
    /**
     * Empty by default. The list-taking constructor keeps the caller's list itself, so edits made
     * to it elsewhere show only after the adapter is notified.
     */
    private List<AppSettingsInfo> apps = new ArrayList<>();

    public HideableAppSelectionAdapter()
    {
    }

    public HideableAppSelectionAdapter(
        List<AppSettingsInfo> apps)
    {
        this.apps = apps;
    }

    @Override
    public HideableAppCheckViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the row's root layout parameters are not resolved against
        // the RecyclerView.
        View parentView = inflater.inflate(
            R.layout.item_hideable_app_selection, null);
        return new HideableAppCheckViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(
        HideableAppCheckViewHolder viewHolder, int position)
    {
        AppSettingsInfo app = apps.get(position);
        viewHolder.bind(app);
    }

    @Override
    public int getItemCount()
    {
        return apps.size();
    }
}
