/*
 * Base RecyclerView holder that keeps the composite item and position passed to bind, so
 * subclasses and click listeners can read them later through getItem and getBoundPosition.
 * Subclasses that override bind must call super.bind, or those getters return the values of an
 * earlier bind.
 */
package com.selteno.launcher.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selteno.launcher.adapters.CompositeAdapter;

public abstract class BaseItemHolder extends RecyclerView.ViewHolder
{
    protected CompositeAdapter.CompositeItem item;
    protected int position;

    protected ItemClickListener listener;


    public BaseItemHolder(View itemView, ItemClickListener listener)
    {
        super(itemView);

        this.listener = listener;
    }

    public void bind(CompositeAdapter.CompositeItem item, int position)
    {
        this.item = item;
        this.position = position;
    }

    public abstract void recycle();

    public CompositeAdapter.CompositeItem getItem()
    {
        return item;
    }

    public int getBoundPosition()
    {
        return position;
    }

    public interface ItemClickListener
    {
        void onItemClick(BaseItemHolder holder);
    }
}
