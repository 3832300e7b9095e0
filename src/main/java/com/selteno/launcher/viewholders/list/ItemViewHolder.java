/*
 * Subclasses draw a card in bind. setModel stores the card before drawing it, so the single click
 * listener installed in the constructor always reports the card currently shown.
 */
package com.selteno.launcher.viewholders.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selteno.launcher.model.display.ActionCard;
import com.selteno.launcher.utilities.ItemEventListener;

/**
 * Row of the widget actions list: shows one card and reports a tap on it to the listener.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    protected ActionCard model;
    private ItemEventListener clickListener;

    public ItemViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap arriving before a model or a listener is set is ignored.
                if (clickListener != null && model != null) {
                    clickListener.onclick(model);
                }
            }
        });
    }

    public void setClickListener(ItemEventListener listener) {
        this.clickListener = listener;
    }

    /**
     * Adapters should call this rather than bind, or model would still point at the previous card.
     */
    public void setModel(ActionCard card) {
        this.model = card;
        bind(card);
    }

    protected abstract void bind(ActionCard card);
}
