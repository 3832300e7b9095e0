/*
 * Shows the SDK's display name for cards that carry SDK action data; any other card shows its key
 * instead.
 */
package com.selteno.launcher.viewholders.list;

import android.view.View;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.model.display.ActionCard;
import com.selteno.launcher.model.display.ActionDataCard;

/**
 * One action of the widget actions list, shown by its name.
 */
public class ActionItemViewHolder extends ItemViewHolder {

    private final TextView title;

    public ActionItemViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    @Override
    protected void bind(ActionCard card) {
        // The type check lets a card without SDK data still show its key rather than failing the
        // cast.
        if (card instanceof ActionDataCard) {
            title.setText(((ActionDataCard) card).getActionData().getActionName());
        } else {
            title.setText(card.getAction());
        }
    }
}
