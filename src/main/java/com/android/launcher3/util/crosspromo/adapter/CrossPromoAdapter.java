/*
 * Feeds a list of promo items into a RecyclerView. Each row is inflated from the item layout and
 * wrapped in a view holder that shows the item and reports taps to the listener held here.
 */
package com.android.launcher3.util.crosspromo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selteno.launcher.R;
import com.selteno.launcher.model.promo.PromoItem;

import java.util.List;

public class CrossPromoAdapter extends RecyclerView.Adapter {

    private List<PromoItem> items;
    private Context context;
    private CrossPromoListener listener;

    public CrossPromoAdapter(List<PromoItem> items, Context context){
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cross_promo_item_view, parent, false);

        return new CrossPromoViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CrossPromoViewHolder crossPromoViewHolder = (CrossPromoViewHolder) holder;

        crossPromoViewHolder.bind(context, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The listener is handed to each holder when the holder is created, so holders created before
     * this call keep whatever listener was set at that time.
     */
    public void setListener(CrossPromoListener listener) {
        this.listener = listener;
    }
}
