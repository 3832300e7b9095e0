// Stand-in for sticky-header-grid's StickyHeaderGridLayoutManager (com.codewaves.stickyheadergrid, not served
// by the Maven registry): a vertical grid in which each section header takes the whole row; it tells the
// listener when another section reaches the top (it does not pin the header).
package com.codewaves.stickyheadergrid;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    public enum HeaderState {
        NORMAL, STICKY, PUSHED
    }

    public interface HeaderStateChangeListener {
        void onHeaderStateChanged(int section, View headerView, HeaderState state, int pushOffset);
    }

    private StickyHeaderGridAdapter adapter;
    private HeaderStateChangeListener headerStateChangeListener;
    private int topSection = RecyclerView.NO_POSITION;

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter != null && adapter.getItemSectionOffset(position) < 0 ? getSpanCount() : 1;
            }
        });
    }

    public void setHeaderStateChangeListener(HeaderStateChangeListener listener) {
        headerStateChangeListener = listener;
    }

    /** Puts the row at the top, as a jump to a section's header needs. */
    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter instanceof StickyHeaderGridAdapter ? (StickyHeaderGridAdapter) newAdapter : null;
        topSection = RecyclerView.NO_POSITION;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        RecyclerView.Adapter current = view.getAdapter();
        adapter = current instanceof StickyHeaderGridAdapter ? (StickyHeaderGridAdapter) current : null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updateTopSection();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateTopSection();
        return scrolled;
    }

    private void updateTopSection() {
        if (adapter == null || headerStateChangeListener == null) {
            return;
        }
        int first = findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int section = adapter.getAdapterPositionSection(first);
        if (section < 0 || section == topSection) {
            return;
        }
        topSection = section;
        View header = findViewByPosition(adapter.getSectionHeaderPosition(section));
        // Only NORMAL or STICKY is ever reported, with a push offset of 0, and only when the top
        // section changes. This differs from the library, which also reports PUSHED with the
        // offset while the next header pushes the sticky one away.
        headerStateChangeListener.onHeaderStateChanged(section, header,
                header != null && header.getTop() >= 0 ? HeaderState.NORMAL : HeaderState.STICKY, 0);
    }
}
