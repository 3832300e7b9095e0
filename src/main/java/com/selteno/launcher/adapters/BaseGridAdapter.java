/*
 * Base RecyclerView adapter that sizes each item view so maxColumns columns fill the container
 * along one axis, with spanCount rows across the other. A layout-change listener registered in the
 * constructor records the container size and then marks every item changed. Item views get their
 * size and margins from applyLayoutParams when they are created and again when they are recycled.
 * Subclasses supply the views and holders and do the binding. Sizes are worked out as if columns
 * run along X, then swapped for orientation Y.
 */
package com.selteno.launcher.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseGridAdapter extends RecyclerView.Adapter {
    private Orientation orientation;
    private int maxColumns;
    private int spanCount;
    private float spacingFactor;
    private float itemRatio;
    /**
     * The length of the axis that columns run along, and of the cross axis; for orientation Y
     * these are the RecyclerView's real height and width swapped. Both stay 0 until the first
     * layout change, so views created earlier get zero size and zero margins.
     */
    private int containerWidth;
    private int containerHeight;
    protected RecyclerView recyclerView;
    protected List items;

    public BaseGridAdapter(Orientation orientation,
                           List items,
                           RecyclerView recyclerViewParent,
                           int maxColumnsBeforeScroll,
                           int spanCount,
                           float spacingFactor,
                           float itemRatio) {
        this.orientation = orientation;
        this.items = items;

        this.recyclerView = recyclerViewParent;
        this.maxColumns = maxColumnsBeforeScroll;
        this.spanCount = spanCount;
        this.spacingFactor = spacingFactor;
        this.itemRatio = itemRatio;

        recyclerViewParent.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView(parent, viewType);
        applyLayoutParams(view);
        return createViewHolder(view, viewType);
    }

    protected abstract RecyclerView.ViewHolder createViewHolder(View view, int viewType);

    protected abstract View createItemView(ViewGroup parent, int viewType);

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        applyLayoutParams(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            // Unchanged bounds would only cause a needless redraw of every item.
            if (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom) {
                return;
            }
            if (orientation == Orientation.X) {
                containerWidth = recyclerView.getWidth();
                containerHeight = recyclerView.getHeight();
            } else {
                containerWidth = recyclerView.getHeight();
                containerHeight = recyclerView.getWidth();
            }
            // The notify call is posted rather than made here, because RecyclerView rejects
            // adapter change notifications while it is computing a layout.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChanged(0, BaseGridAdapter.this.getItemCount());
                }
            });
        }
    };

    private void applyLayoutParams(View view) {
        int spacing = (int) (spacingFactor * containerWidth);

        // The number of columns is the ceiling of items / spanCount; spanCount must not be 0 or
        // the modulo throws. Example: 10 items with spanCount 2 give 5 columns.
        int columns = (int) ((float) items.size() / spanCount);
        if(items.size() % spanCount != 0){
            columns++;
        }
        int width;
        // Example with containerWidth 1000, spacingFactor 0.02 (spacing 20) and maxColumns 4: with
        // 3 columns everything fits, so width is (1000 - 160) / 4 = 210; with 5 columns the items
        // overflow, so width is (1000 - 180) / 4.5 = 182.
        if (columns <= maxColumns) {
            width = (int) ((containerWidth - (maxColumns * 2 * spacing)) / (float)(maxColumns));
        } else {
            width = (int) ((containerWidth - ((maxColumns * 2 + 1) * spacing)) / (maxColumns + 0.5f)); // leaves half an item visible when the items overflow
        }

        int height = (int) (itemRatio * width);
        // Caps the row height so all spanCount rows fit in the container; itemRatio is ignored in
        // that case.
        if (spanCount * height > containerHeight) {
            height = containerHeight / spanCount;
        }

        // Margin that centres the rows on the cross axis. With containerHeight 400, spanCount 2
        // and height 182, edge is (400 - 364) / 4 = 9.
        int edge = (int) ((float) (containerHeight - (spanCount * height)) / (spanCount * 2));

        // Sizes were computed along the X axis; swap them for the other orientation
        int temp;
        if (orientation != Orientation.X) {
            temp = edge;
            edge = spacing;
            spacing = temp;
            temp = height;
            height = width;
            width = temp;
        }

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, height);
        layoutParams.setMargins(spacing, edge, spacing, edge);
        view.setLayoutParams(layoutParams);
    }

    public enum Orientation {X, Y}
}
