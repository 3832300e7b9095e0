// Stand-in for sticky-header-grid's StickyHeaderGridAdapter (com.codewaves.stickyheadergrid, not served by the
// Maven registry): a RecyclerView adapter over sections, each a header followed by its items, for
// StickyHeaderGridLayoutManager.
package com.codewaves.stickyheadergrid;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getSectionItemCount(section);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        return getItemSectionOffset(position) < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, viewType) : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = getAdapterPositionSection(position);
        int offset = getItemSectionOffset(position);
        if (offset < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, section, offset);
        }
    }

    /** The section the adapter position is in, or -1 past the end. */
    public int getAdapterPositionSection(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + 1 + getSectionItemCount(section);
            if (position < end) {
                return section;
            }
            start = end;
        }
        return -1;
    }

    /** The item's index in its section; -1 for the section's header. */
    public int getItemSectionOffset(int position) {
        int section = getAdapterPositionSection(position);
        return section < 0 ? -1 : position - getSectionHeaderPosition(section) - 1;
    }

    /** The adapter position of the section's header. */
    public int getSectionHeaderPosition(int section) {
        int position = 0;
        for (int s = 0; s < section; s++) {
            position += 1 + getSectionItemCount(s);
        }
        return position;
    }
}
