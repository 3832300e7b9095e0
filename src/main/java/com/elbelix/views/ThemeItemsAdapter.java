/*
 * Feeds ThemeListItem rows to a RecyclerView, using each item type's id as the view type and
 * letting the type build its holder. Binding and recycling are forwarded to the holder's bind and
 * unbind. The adapter also remembers the holder bound to the banner proxy row, so a visibility
 * change reaches it at once and is reapplied whenever that row is bound again.
 */
package com.elbelix.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class ThemeItemsAdapter extends RecyclerView.Adapter {
    protected List<ThemeListItem> items = new ArrayList<ThemeListItem>();
    protected ThemeActivity activity;
    BannerViewHolder bannerHolder;
    int bannerVisibility = View.GONE;

    public ThemeItemsAdapter(ThemeActivity _activity, List<ThemeListItem> list) {
        activity = _activity;
        setItems(list);
    }

    public void setBannerVisibility(int visibility) {
        if (bannerHolder != null) {
            bannerHolder.bannerProxy.setVisibility(visibility);
        }
        bannerVisibility = visibility;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachViewHolder((ItemViewHolder)holder);
    }

    public void detachViewHolder(ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void setItems(List<ThemeListItem> list) {
        // Copies the list, so later edits to the caller's list do not reach the adapter; every row
        // is then rebound.
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // Indexing values() by the id works only because each id equals its constant's position;
        // for example view type 3 yields NATIVE_AD.
        ThemeListItem.ItemType type = ThemeListItem.ItemType.values()[viewType];

        return type.createViewHolder(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        ThemeListItem item = items.get(position);

        holder.bind(item, position);

        if (ThemeListItem.ItemType.BANNER_PROXY == item.getType()) {
            // The cast holds because createViewHolder builds a BannerViewHolder for BANNER_PROXY
            // rows.
            bannerHolder = (BannerViewHolder) holder;
            bannerHolder.bannerProxy.setVisibility(bannerVisibility);
        }
    }

    public void recycleHolder(ItemViewHolder holder) {
        holder.unbind();
        // holder.item is set in bind, so this expects a holder that was bound.
        if (holder.item.getType() == ThemeListItem.ItemType.BANNER_PROXY) {
            bannerHolder = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<ThemeListItem> getItems() {
        return items;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((ItemViewHolder)holder);
    }
}
