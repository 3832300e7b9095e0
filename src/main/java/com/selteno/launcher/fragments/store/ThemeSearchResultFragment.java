/*
 * Shows search results in a three-column grid and switches between a progress bar and the results
 * through setState. Content arrives only through setState(DISPLAY_RESULTS, items): showItems
 * resets visibility tracking, stores the items for the span lookup and tracker, hands them to the
 * adapter and scrolls to the top. Items of type 1 span a full row, and each visible store item is
 * logged under a funnel derived from its store type by getFunnelName.
 */
package com.selteno.launcher.fragments.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.dramerio.model.StoreItem;
import com.selteno.launcher.R;
import com.selteno.launcher.adapters.CompositeAdapter;
import com.selteno.launcher.holders.ThemeItemHolder;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.genericthemelibrary.views.LayoutManagerTracker;

import java.util.ArrayList;
import java.util.List;

public class ThemeSearchResultFragment extends Fragment {

    protected RecyclerView mRecycleView;
    protected View mProgressBar;
    protected GridLayoutManager mLayoutManager;
    protected CompositeAdapter mAdapter;
    protected View mLayout;
    /**
     * Starts as DISPLAY_RESULTS, so the first setState(SEARCHING) is not skipped as a repeat.
     */
    protected State mState = State.DISPLAY_RESULTS;
    /**
     * The list last given to showItems; the span lookup and the tracker read it, and it is null
     * until then.
     */
    protected List<CompositeAdapter.CompositeItem> mCurrentItems;
    protected LayoutManagerTracker mLayoutManagerTracker;

    /**
     * typeId is 1-based: 2 gives "Search_Livewallpapers"; 0 or anything above 6 throws an index
     * error, which is caught and yields the class's simple name.
     */
    protected static String getFunnelName(int typeId) {
        try {
            final String[] funnelNames = new String[]{"Launchers", "Livewallpapers", "Lockers", "Wallpapers", "Keyboards", "SMS"};
            return "Search_" + funnelNames[typeId - 1];
        } catch (Throwable t) {
            //fall through
        }
        return ThemeSearchResultFragment.class.getSimpleName();
    }

    public static ThemeSearchResultFragment newInstance(List<StoreItem> items) {
        ThemeSearchResultFragment f = new ThemeSearchResultFragment();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_theme_search_result, container, false);

        return mLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mLayout is the view inflated in onCreateView, the same one passed in here.
        mRecycleView = mLayout.findViewById(R.id.recycle_view);
        mProgressBar = mLayout.findViewById(R.id.progress_bar);

        FragmentActivity activity = getActivity();
        FragmentNavigator fragmentNavigator = (activity instanceof FragmentNavigator) ? (FragmentNavigator) activity : null;

        // The adapter starts empty and gets no click listener; its key resolver maps each item to
        // a funnel from its own store type.
        mAdapter = new CompositeAdapter(getContext(), new ArrayList(), fragmentNavigator, 2, true, new ThemeItemHolder.KeyResolver() {
            @Override
            public String resolveKey(StoreItem forItem) {
                try {
                    if (forItem != null) {
                        return getFunnelName(forItem.type);
                    }
                } catch (Throwable t) {
                    //fall through
                }
                return ThemeSearchResultFragment.class.getSimpleName();
            }
        }, null);
        //init main content list
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mLayoutManagerTracker = new LayoutManagerTracker(getActivity(), mLayoutManager) {
            @Override
            protected String getFunnel() {
                // The tracker itself reports the class name, while each logged item event uses its
                // per-item funnel.
                return ThemeSearchResultFragment.class.getSimpleName();
            }

            @Override
            protected void onItemVisible(int position) {
                try {
                    if (mCurrentItems == null) return;
                    // Positions past the stored results are ignored before indexing the adapter.
                    if (position >= mCurrentItems.size()) return;
                    if (mAdapter == null) return;
                    CompositeAdapter.CompositeItem item = mAdapter.getItems().get(position);
                    if (item.getType() == 0) {
                        StoreItem cmsObject = item.getModel();
                        final String funnel = getFunnelName(cmsObject.type);
                        UberAnalytics.getInstance().logThemeEvent(2, "ViewStoreItem", funnel, cmsObject.id, cmsObject.getSmallPreviewUrl(), position);
                    }
                } catch (Throwable e) {
                    //fall through
                }
            }
        };
        // items of type 1 span the whole row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Reads mCurrentItems, which showItems assigns before passing the same list to the
                // adapter, so lookups match the shown rows.
                if (mCurrentItems.get(i).getType() == 1) {
                    return 3;
                }
                return 1;
            }
        });
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.setLayoutManager(mLayoutManager);
    }


    @Override
    public void onPause() {
        super.onPause();
        mLayoutManagerTracker.stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLayoutManagerTracker.startTracking();
    }

    public void setState(State newState, List<CompositeAdapter.CompositeItem> items) {
        switch (newState) {
            case SEARCHING:
                // A repeated SEARCHING is ignored, while DISPLAY_RESULTS always re-applies its
                // items.
                if (newState == mState) return;
                mRecycleView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case DISPLAY_RESULTS:
                mRecycleView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                showItems(items);
                break;
        }
        mState = newState;
    }

    /**
     * Passes no items; SEARCHING never reads them.
     */
    public void setState(State newState) {
        setState(newState, null);
    }

    protected void showItems(List<CompositeAdapter.CompositeItem> items) {
        // Tracking restarts before the list changes, since positions now refer to different items.
        mLayoutManagerTracker.resetTracking();
        mCurrentItems = items;
        mAdapter.setEntries(items);
        mRecycleView.scrollToPosition(0);
    }

    public enum State {
        SEARCHING,
        DISPLAY_RESULTS
    }
}
