// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview, not served by the Maven registry):
// a RecyclerView in one line that snaps one item to its center, transforms the items by their distance
// from it, and tells its listeners which adapter position is current once the scrolling settles.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager layoutManager;
    /**
     * With LinearSnapHelper, one fling can carry the list past several items before it snaps. The
     * library's fling moves just one item unless slide-on-fling is turned on.
     */
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = 150;
    private int currentItem = NO_POSITION;
    private int notifiedItem = NO_POSITION;
    private boolean centerPending = true;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformer();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        currentItem = getChildAdapterPosition(snapView);
                    }
                    notifyCurrentItem();
                }
            }
        });
    }

    public void setOrientation(com.yarolegovich.discretescrollview.Orientation orientation) {
        layoutManager.setOrientation(orientation == com.yarolegovich.discretescrollview.Orientation.VERTICAL
                ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    /** How many items beside the visible ones stay laid out and bound. */
    public void setOffscreenItems(int items) {
        setItemViewCacheSize(items);
    }

    /** The time a scroll from one item to the next should take (the snapping keeps RecyclerView's own timing). */
    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem == NO_POSITION ? 0 : currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        currentItem = position;
        centerPending = true;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        if (currentItem == NO_POSITION || currentItem >= adapter.getItemCount()) {
            currentItem = 0;
        }
        if (centerPending) {
            View view = layoutManager.findViewByPosition(currentItem);
            if (view != null) {
                centerPending = false;
                int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
                if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                    scrollBy(distance[0], distance[1]);
                }
            }
        }
        applyItemTransformer();
        notifyCurrentItem();
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        boolean horizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        float center = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            if (size == 0) {
                continue;
            }
            float childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            itemTransformer.transformItem(child, (childCenter - center) / size);
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyCurrentItem() {
        if (currentItem == NO_POSITION || currentItem == notifiedItem) {
            return;
        }
        notifiedItem = currentItem;
        ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
        for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, currentItem);
        }
    }
}
