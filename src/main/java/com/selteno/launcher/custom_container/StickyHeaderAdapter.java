/*
 * Adapts the sticky header grid adapter to simpler names. Subclasses implement the five abstract
 * methods with HeaderHolder and ItemHolder, and each library callback here forwards unchanged to
 * its counterpart. Section counts and bindings flow from the library through these overrides into
 * the subclass.
 */
package com.selteno.launcher.custom_container;

import android.view.View;
import android.view.ViewGroup;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;

/**
 * The sticky grid's section adapter under the names StoreView uses: a list of sections, each a
 * header followed by its items.
 */
public abstract class StickyHeaderAdapter extends StickyHeaderGridAdapter {

    public abstract int getItemCount(int section);

    public abstract HeaderHolder onCreateHeaderHolder(ViewGroup parent, int headerType);

    public abstract ItemHolder onCreateItemHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderHolder(HeaderHolder holder, int sectionIndex);

    public abstract void onBindItemHolder(ItemHolder holder, int sectionIndex, int itemIndex);

    @Override
    public int getSectionItemCount(int section) {
        return getItemCount(section);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return onCreateHeaderHolder(parent, headerType);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return onCreateItemHolder(parent, itemType);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        // The cast holds because headers come from onCreateHeaderViewHolder, whose result is the
        // subclass's HeaderHolder.
        onBindHeaderHolder((HeaderHolder) viewHolder, section);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset) {
        // offset is the item's index within its section and is passed on as itemIndex; the cast
        // relies on onCreateItemViewHolder returning an ItemHolder.
        onBindItemHolder((ItemHolder) viewHolder, section, offset);
    }

    public static class HeaderHolder extends HeaderViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemHolder extends ItemViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
