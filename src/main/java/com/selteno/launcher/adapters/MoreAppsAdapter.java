/*
 * RecyclerView adapter that lists promo apps, each shown through a StoreItemHolder inflated from
 * item_more_apps and bound to one PromoItem.
 */
package com.selteno.launcher.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selteno.launcher.R;
import com.selteno.launcher.holders.StoreItemHolder;
import com.selteno.launcher.model.promo.PromoItem;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter {
    /**
     * Null until setApps is called; until then getItemCount reports 0.
     */
    private List<PromoItem> apps;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindViewHolder((StoreItemHolder) holder, position);
    }

    

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws all rows.
     */
    public void setApps(List<PromoItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }


    public StoreItemHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, null);
        // The holder also receives this adapter.
        return new StoreItemHolder(v, this);
    }

    
    public void bindViewHolder(StoreItemHolder holder, int position) {
        holder.bind(apps.get(position));
    }

    

    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }
}
