/*
 * Grid adapter for quick-setting tiles, sized by BaseGridAdapter. Each item is a SelectionItem,
 * and its class picks a view type; that type then picks both the layout to inflate and the holder.
 * A ListItem gets a cycling-state tile, a ValueItem gets the range layout with the dialog holder,
 * and a TrioItem gets a toggle tile. Binding hands the item to its holder as a SettingHolder.
 */
package com.selteno.launcher.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.ListItem;
import com.selteno.launcher.model.selection.SelectionItem;
import com.selteno.launcher.model.selection.TrioItem;
import com.selteno.launcher.model.selection.ValueItem;
import com.selteno.launcher.settings.ui.SettingHolder;
import com.selteno.launcher.viewholders.settings.SettingsCycleViewHolder;
import com.selteno.launcher.viewholders.settings.SettingsDialogViewHolder;
import com.selteno.launcher.viewholders.settings.SettingsToggleViewHolder;

import java.util.List;

public class QuickSettingsAdapter extends BaseGridAdapter {

    /**
     * View type ids shared by getItemViewType, createItemView and createViewHolder; they must stay
     * distinct.
     */
    private final int stateViewType = 1;
    private final int rangeViewType = 2;
    private final int toggleViewType = 3;


    public QuickSettingsAdapter(Orientation orientation,
                                List items,
                                RecyclerView recyclerViewParent,
                                int maxColumnsBeforeScroll,
                                int spanCount,
                                float spacingFactor,
                                float itemRatio) {
        super(orientation, items, recyclerViewParent, maxColumnsBeforeScroll, spanCount, spacingFactor, itemRatio);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        // Views are inflated without a parent; BaseGridAdapter then sets their layout params.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == stateViewType) {
            view = layoutInflater.inflate(R.layout.item_quick_setting_state, null);
        } else if (viewType == rangeViewType) {
            view = layoutInflater.inflate(R.layout.item_quick_setting_range, null);
        } else if (viewType == toggleViewType) {
            view = layoutInflater.inflate(R.layout.item_quick_setting_toggle, null);
        }
        return view;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        if (viewType == stateViewType) {
            return new SettingsCycleViewHolder(view);
        } else if (viewType == rangeViewType) {
            return new SettingsDialogViewHolder(view);
        } else if (viewType == toggleViewType) {
            return new SettingsToggleViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SettingHolder) holder).bind((SelectionItem) items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every item must be a SelectionItem or this cast throws. The instanceof checks run in
        // order, so an item that matches more than one class gets the first matching type.
        SelectionItem item = (SelectionItem) items.get(position);
        if (item instanceof ValueItem) {
            return rangeViewType;
        } else if (item instanceof TrioItem) {
            return toggleViewType;
        } else if (item instanceof ListItem) {
            return stateViewType;
        }
        // Other SelectionItem kinds fall back to the base adapter's view type.
        return super.getItemViewType(position);
    }
}
