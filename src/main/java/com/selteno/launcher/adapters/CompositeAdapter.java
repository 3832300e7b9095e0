/*
 * RecyclerView adapter that shows a mixed list of store entries and plain text rows, both held as
 * CompositeItem. An entry's type, 0 when it wraps a StoreItem and 1 otherwise, becomes its view
 * type. createHolder turns type 1 into a TextItemHolder and any other type into a ThemeItemHolder,
 * set up with the navigator, layout type, details flag, key resolver and click callback passed to
 * the constructor. Binding and recycling are handed to the holders.
 */
package com.selteno.launcher.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.android.launcher3.dramerio.model.StoreItem;
import com.selteno.launcher.holders.BaseItemHolder;
import com.selteno.launcher.holders.TextItemHolder;
import com.selteno.launcher.holders.ThemeItemHolder;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

public class CompositeAdapter extends RecyclerView.Adapter {
    private FragmentNavigator navigator;
    private List<CompositeItem> items = new ArrayList<>();
    private Context context;
    private int layoutType;
    private boolean openDetails;
    private ThemeItemHolder.KeyResolver keyResolver;
    private BaseItemHolder.ItemClickListener callback;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindViewHolder((BaseItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((BaseItemHolder) holder);
    }

    /**
     * Wraps each StoreItem as a CompositeItem. The list must not be null, because setItems
     * iterates it directly.
     */
    public CompositeAdapter(Context context, FragmentNavigator navigator, List<StoreItem> items, int layoutType, boolean openDetails, ThemeItemHolder.KeyResolver keyResolver, BaseItemHolder.ItemClickListener callback) {
        this.navigator = navigator;
        this.context = context;
        this.keyResolver = keyResolver;
        this.layoutType = layoutType;
        this.openDetails = openDetails;
        this.callback = callback;
        setItems(items);
    }

    /**
     * Takes the same settings as the other constructor but accepts ready-made entries; a null list
     * gives an empty adapter.
     */
    public CompositeAdapter(Context context, List<CompositeItem> items, FragmentNavigator navigator, int layoutType, boolean openDetails, ThemeItemHolder.KeyResolver keyResolver, BaseItemHolder.ItemClickListener callback) {
        this.navigator = navigator;
        this.context = context;
        this.keyResolver = keyResolver;
        this.layoutType = layoutType;
        this.openDetails = openDetails;
        this.callback = callback;
        setEntries(items);
    }

    /**
     * Builds a fresh list and redraws everything, so later changes to the caller's list are not
     * seen.
     */
    public void setItems(List<StoreItem> items) {
        List<CompositeItem> entries = new ArrayList<>();
        for (StoreItem item : items) {
            entries.add(new CompositeItem(item));
        }
        this.items = entries;
        notifyDataSetChanged();
    }

    /**
     * Copies the given entries into a new list, treating null as empty, then redraws everything.
     */
    public void setEntries(List<CompositeItem> items) {
        List<CompositeItem> entries = new ArrayList<>();
        if (items != null) {
            for (CompositeItem item : items) {
                entries.add(item);
            }
        }
        this.items = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    
    /**
     * Any view type other than 1 gets a ThemeItemHolder, so store entries of type 0 land there.
     */
    public BaseItemHolder createHolder(ViewGroup parent, int viewType) {
        return viewType != 1 ?
                ThemeItemHolder.create(context, navigator, layoutType, openDetails, keyResolver, callback) :
                TextItemHolder.create(context, callback);
    }

    
    public void bindViewHolder(BaseItemHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    
    public void recycleViewHolder(BaseItemHolder holder) {
        holder.recycle();
    }

    

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the adapter's own list; if a caller changes it, the caller must send a notify call
     * for the view to follow.
     */
    public List<CompositeItem> getItems() {
        return items;
    }

    /**
     * One row, either a StoreItem model or a label with a price and a count. Each constructor and
     * update clear the fields of the other shape.
     */
    public static class CompositeItem {
        protected StoreItem model;
        protected String label;
        protected Float price;
        protected Integer count;

        public CompositeItem(String label, Float price, Integer count) {
            this.label = label;
            this.price = price;
            this.count = count;
            this.model = null;
        }

        public CompositeItem(StoreItem model) {
            this.model = model;
            this.label = null;
            this.price = null;
            this.count = null;
        }

        /**
         * Turns the entry into a text row by dropping any model, which changes getType to 1; the
         * adapter is not notified here.
         */
        public void update(String label, Float price, Integer count) {
            this.label = label;
            this.price = price;
            this.count = count;
            this.model = null;
        }

        public int getType() {
            return model != null ? 0 : 1;
        }

        public String getLabel() {
            return label;
        }

        public Float getPrice() {
            return price;
        }

        public Integer getCount() {
            return count;
        }

        public StoreItem getModel() {
            return model;
        }
    }

}
