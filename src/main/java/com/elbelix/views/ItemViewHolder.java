/*
 * Base for theme list holders: keeps the activity and the item from the latest bind, which
 * subclasses must store because unbind and the adapter read it.
 */
package com.elbelix.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    ThemeActivity activity;
    ThemeListItem item;

    public ItemViewHolder(View itemView, ThemeActivity _activity) {
        super(itemView);
        activity = _activity;
    }

    public abstract void bind(ThemeListItem item, int position);

    public abstract void unbind();
}
