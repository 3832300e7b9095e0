/*
 * RecyclerView adapter for widget cards, where each ActionCard's ActionType ordinal is its view
 * type. createHolder turns that ordinal back into the enum to choose either a title layout or the
 * shared action layout. It attaches the event listener to every holder it builds. Each bind
 * reports the card to the listener as displayed before giving it to the holder.
 */
package com.selteno.launcher.adapters.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selteno.launcher.R;
import com.selteno.launcher.model.display.ActionCard;
import com.selteno.launcher.model.display.ActionDataCard;
import com.selteno.launcher.utilities.ActionType;
import com.selteno.launcher.utilities.ItemEventListener;
import com.selteno.launcher.viewholders.list.ActionItemViewHolder;
import com.selteno.launcher.viewholders.list.ItemViewHolder;
import com.selteno.launcher.viewholders.list.TitleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WidgetAdapter extends RecyclerView.Adapter {
    private List<ActionCard> items;
    private ItemEventListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }



    public WidgetAdapter(ItemEventListener itemEventListener) {
        listener = itemEventListener;
        items = new ArrayList<>();
    }

    /**
     * A null list leaves the current items in place. Otherwise all rows are announced as removed
     * and the new ones as inserted, so the list is replaced as a whole rather than diffed.
     */
    public void setItems(List<ActionCard> newItems) {
        if (newItems == null)
            return;

        int oldSize = items.size();
        items.clear();
        notifyItemRangeRemoved(0, oldSize);

        items.addAll(newItems);
        notifyItemRangeInserted(0, newItems.size());
    }

    /**
     * Finds the card by equals. Only an ActionDataCard in the list is dismissed, and the adapter
     * itself sends no change notification.
     */
    public void refreshItem(ActionCard item) {
        if (item == null)
            return;
        int index = items.indexOf(item);
        if (index < 0)
            return;

        ActionCard element = items.get(index);
        if (!(element instanceof ActionDataCard))
            return;

        ((ActionDataCard) element).dismiss();
    }


    

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        // Reverses the ordinal returned by getItemViewType. Action and Recommended share one
        // layout and one holder class.
        ActionType type = ActionType.values()[viewType];
        View view;
        switch (type) {
            case Title:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_title_item_layout, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case Action:
            case Recommended:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_action_item_layout, parent, false);
                viewHolder = new ActionItemViewHolder(view);
                break;
        }
        viewHolder.setClickListener(listener);
        return viewHolder;
    }


    

    public void bindViewHolder(ItemViewHolder holder, int position) {
        ActionCard card = items.get(position);
        // onDisplayed fires on every bind, so the same card can be reported again when its row is
        // rebound.
        if (listener != null) {
            listener.onDisplayed(card);
        }
        holder.setModel(card);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }
}
