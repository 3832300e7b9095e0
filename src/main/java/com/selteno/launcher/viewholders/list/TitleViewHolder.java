/*
 * Shows a section header's title; a card that is not a TitleCard shows its key instead.
 */
package com.selteno.launcher.viewholders.list;

import android.view.View;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.model.display.ActionCard;
import com.selteno.launcher.model.display.TitleCard;

/**
 * Section title of the widget actions list.
 */
public class TitleViewHolder extends ItemViewHolder {

    private final TextView title;

    public TitleViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    @Override
    protected void bind(ActionCard card) {
        // A TitleCard with a null title shows empty text, because TextView treats null text as
        // empty.
        title.setText(card instanceof TitleCard ? ((TitleCard) card).getTitle() : card.getAction());
    }
}
