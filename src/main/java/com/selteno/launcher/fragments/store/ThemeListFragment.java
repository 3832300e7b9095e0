/*
 * Shows a two-column grid of store items for one category taken from the hosting activity,
 * reloaded by swipe-to-refresh and on resume. onCreateView resolves the category, builds the
 * adapter and grid, then calls loadData, which picks a source by the category key: installed theme
 * packages followed by own live wallpapers for "themes", live wallpapers alone for "lwp", nothing
 * for "lockers", otherwise the category's own list. Those paths end in onRefreshFinish, which
 * clears the isLoadingData guard, sets dataLoaded and toggles the empty message; a missing
 * category only clears the guard. Visible items are logged through a LayoutManagerTracker started
 * in onResume and stopped in onPause, and network status callbacks are received from onCreate
 * until onDetach.
 */
package com.selteno.launcher.fragments.store;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.ThemeListActivity;
import com.selteno.launcher.activities.WallpaperListActivity;
import com.selteno.launcher.adapters.CompositeAdapter;
import com.selteno.launcher.custom_views.ThemeStaticPreviewView;
import com.selteno.launcher.holders.BaseItemHolder;
import com.selteno.launcher.holders.ThemeItemHolder;
import com.selteno.launcher.model.ThemeCategory;
import com.selteno.launcher.utilities.InstalledAppsLoader;
import com.selteno.launcher.utilities.NetworkManager;
import com.selteno.launcher.utilities.WallpaperServicesLoader;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.genericthemelibrary.views.LayoutManagerTracker;
import com.dramerio.genericthemelibrary.views.clip_hierarchy.ClipEventTracker;
import util.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NetworkManager.NetworkStatusListener {
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_FUNNEL = "EXTRA_FUNNEL";
    public static final int TYPE_WALLPAPER_LIST = 2;
    /**
     * One per list: a holder keeps the navigator, funnel and open mode of the list that made it.
     */
    RecyclerView.RecycledViewPool itemsSharedPool = new RecyclerView.RecycledViewPool();
    /**
     * mType argument marks what type of list to show - liveWalls, theme etc.
     */
    int mType;
    /**
     * category shown by this list, taken from the hosting activity; can be null
     */
    ThemeCategory category;
    /**
     * flag specifying if data was actually loaded into the list
     */
    public boolean dataLoaded = false;
    /**
     * Analytics funnel name read from the arguments; the adapter's key resolver, the click logger
     * and the visibility tracker all report this same value.
     */
    String funnel;
    SwipeRefreshLayout swipeRefreshContainer;
    RecyclerView mainList;
    TextView emptyListMessage;
    GridLayoutManager layoutManager;
    CompositeAdapter listAdapter;
    /**
     * store list data
     */
    ArrayList<StoreItem> listData = new ArrayList<>();
    /**
     * flag identifying if data is currently being loaded on the list
     */
    boolean isLoadingData = false;

    /**
     * needed for UberAnalytics
     */
    LayoutManagerTracker layoutManagerTracker;

    /**
     * Type and funnel go into the arguments bundle rather than fields so they survive the fragment
     * being recreated; onCreate reads them back.
     */
    public static ThemeListFragment newInstance(int type, String funnel) {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putString(EXTRA_FUNNEL, funnel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mType stays 0 and funnel stays null.
        if (args != null) {
            mType = args.getInt(EXTRA_TYPE);
            funnel = args.getString(EXTRA_FUNNEL);
        }
        // Registered before any view exists, so onNetworkStatusChange may run while mainList is
        // still null; the listener is removed again in onDetach.
        NetworkManager.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // The navigator is null under a host that does not implement FragmentNavigator, and is
        // passed to the adapter as is.
        final FragmentNavigator navigator = (activity instanceof FragmentNavigator ? (FragmentNavigator) activity : null);
        //save fetched category
        if (getActivity() instanceof ThemeListActivity) {
            // Stays null under any other host, and loadData then loads nothing.
            category = ((ThemeListActivity) getActivity()).getCategory(mType);
        } else if (getActivity() instanceof WallpaperListActivity) {
            category = ((WallpaperListActivity) getActivity()).getThemeCategory();
        }
        View fragmentLayout = inflater.inflate(R.layout.fragment_theme_list, container, false);
        swipeRefreshContainer = fragmentLayout.findViewById(R.id.swipeRefreshContainer);
        mainList = fragmentLayout.findViewById(R.id.mainList);
        emptyListMessage = fragmentLayout.findViewById(R.id.emptyListMessage);
        swipeRefreshContainer.setColorSchemeResources(android.R.color.black, R.color.tab_active);
        swipeRefreshContainer.setOnRefreshListener(this);
        // Computed only here, so a refresh that switches the category to or from "themes" does not
        // change the flag already given to the adapter.
        final boolean isInstalledList = category != null && category.key.equals("themes");

        //init adapter
        BaseItemHolder.ItemClickListener clickListener = new BaseItemHolder.ItemClickListener() {
            @Override
            public void onItemClick(final BaseItemHolder itemHolder) {
                try {
                    // Only theme item clicks are logged, and any failure while logging is
                    // swallowed so a click never throws from here.
                    if (itemHolder instanceof ThemeItemHolder) {
                        StoreItem item = itemHolder.getItem().getModel();
                        ClipEventTracker.logEvent(2, "ViewStoreItem_2", funnel, item.id, item.getSmallPreviewUrl(), itemHolder.getPosition());
                    }
                } catch (Throwable t) {
                    //fall through
                }
            }

        };
        // The adapter starts with the current listData; loadData later assigns new lists to
        // listData, so every load must push them again through setItems. The key resolver returns
        // the fragment's funnel for every item.
        listAdapter = new CompositeAdapter(getContext(), navigator, listData, 0, isInstalledList, new ThemeItemHolder.KeyResolver() {
            @Override
            public String resolveKey(StoreItem forItem) {
                return funnel;
            }
        }, clickListener);
        //set list
        mainList.setAdapter(listAdapter);
        //init main content list
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // With setRecycleChildrenOnDetach(true) the grid hands its children back to this pool when
        // the list is detached from the window.
        mainList.setRecycledViewPool(itemsSharedPool);
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManagerTracker = new LayoutManagerTracker(getActivity(), layoutManager) {
            @Override
            protected String getFunnel() {
                return funnel;
            }

            @Override
            protected void onItemVisible(int position) {
                try {
                    if (listAdapter == null)
                        return;
                    // Positions index the adapter's composite items; only type 0 entries carry a
                    // StoreItem, and a bad position or model is absorbed by the catch.
                    CompositeAdapter.CompositeItem item = listAdapter.getItems().get(position);
                    if (item.getType() == 0) {
                        StoreItem cmsObject = item.getModel();
                        UberAnalytics.getInstance().logThemeEvent(2, "ViewStoreItem", funnel, cmsObject.id, cmsObject.getSmallPreviewUrl(), position);
                    }
                } catch (Exception e) {
                    //fall through
                }
            }
        };
        mainList.setLayoutManager(layoutManager);
        //load all data
        loadData();
        return fragmentLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        NetworkManager.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        Logger.log("refreshing with type = " + mType);
        // A finishing or destroyed host drops the refresh; the category is fetched from the host
        // again so a newly available one is picked up.
        final Activity activity = getActivitySafe();
        if (activity == null) return;
        if (activity instanceof ThemeListActivity) {
            category = ((ThemeListActivity) activity).getCategory(mType);
        } else if (activity instanceof WallpaperListActivity) {
            category = ((WallpaperListActivity) activity).getThemeCategory();
        }
        loadData();
    }


    /**
     * Checks current type of list, displays/hides empty list message
     * accordingly
     */
    public void loadData() {
        //skip if data is already being loaded
        if (isLoading()) return;
        // Nothing is loaded while the host is finishing or the fragment is not added.
        if (getActivity().isFinishing() || !isAdded()) return;
        NetworkManager.notifyListeners(NetworkManager.getNetworkStatus(getContext()));
        // Set before the asynchronous loaders start, so a second loadData call before
        // onRefreshFinish returns at the isLoading check.
        isLoadingData = true;
        emptyListMessage.setVisibility(View.INVISIBLE);
        // Default empty text; the "lwp" and "lockers" branches replace it.
        emptyListMessage.setText(R.string.no_themes);

        if (category != null && category.key.equals("themes")) {
            // The callback rebuilds listData from only the packages with an icon override, e.g. 5
            // installed packages of which 2 override icons give 2 items, and the wallpapers are
            // then appended to that same list.
            new InstalledAppsLoader(getActivity(), new InstalledAppsLoader.InstalledAppsCallback() {
                @Override
                public void onAppsLoaded(ArrayList<ThemePackage> apps) {
                    listData = new ArrayList<>();
                    for (ThemePackage app : apps) {
                        if (app.hasIconOverride()) {
                            listData.add(app);
                        }
                    }
                    listAdapter.setItems(listData);
                    ThemeStaticPreviewView.loadInstalledApps(getContext());
                    // the "mine" tab's second category: the own live wallpapers follow the theme packs
                    loadWallpapers(listData);
                }
            }).execute();
        } else if (category != null && category.key.equals("lwp")) {
            emptyListMessage.setText(R.string.no_live_wallpapers);
            // A fresh empty list, so this category shows only the installed own live wallpapers.
            loadWallpapers(new ArrayList<StoreItem>());
        } else if (category != null && category.key.equals("lockers")) {
            emptyListMessage.setText(R.string.no_lockers);
            // No loading for lockers: the list finishes at once with whatever listData already
            // holds.
            onRefreshFinish();
        } else {
            if (category == null || category.list == null) {
                //could not load category; a later refresh or resume may load it
                swipeRefreshContainer.setRefreshing(false);
                // dataLoaded stays false, so onResume retries through onRefresh when mType is 0.
                isLoadingData = false;
            } else {
                // listData becomes the category's own list object rather than a copy.
                listData = category.list;
                listAdapter.setItems(listData);
                onRefreshFinish();
            }
        }
    }

    /**
     * Appends the installed own live wallpapers to the given items and shows them.
     */
    void loadWallpapers(final ArrayList<StoreItem> items) {
        // The passed list is appended to and becomes listData, e.g. 2 theme packs plus 3
        // wallpapers give 5 items; onRefreshFinish runs only after this second loader returns.
        new WallpaperServicesLoader(getActivity(), new WallpaperServicesLoader.WallpapersCallback() {
            @Override
            public void onWallpapersLoaded(ArrayList<ThemePackage> wallpapers) {
                listData = items;
                listData.addAll(wallpapers);
                listAdapter.setItems(listData);
                onRefreshFinish();
            }

        }).execute();
    }

    /**
     * Slowly smooth-scrolls to the last item. calculateSpeedPerPixel returns milliseconds per
     * pixel, and 2000 / densityDpi is integer division, so at 480 dpi it gives 4, not 4.17; any
     * failure is ignored.
     */
    public void presentItems() {
        if (this.getContext() == null) return;
        try {
            LinearSmoothScroller sp = new LinearSmoothScroller(this.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displaymetrics) {
                    return 2000 / displaymetrics.densityDpi;
                }
            };
            int pos = listData.size() - 1;
            sp.setTargetPosition(pos);
            layoutManager.startSmoothScroll(sp);
        } catch (Throwable t) {
        }
    }

    /**
     * A new smooth scroll replaces one in progress, so this faster scroll (1000 / 480 gives 2 ms
     * per pixel) toward the first visible item ends a presentItems scroll near where it is.
     */
    protected void stopPresentItems() {
        if (this.getContext() == null) return;
        try {
            LinearSmoothScroller sp = new LinearSmoothScroller(this.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displaymetrics) {
                    return 1000 / displaymetrics.densityDpi;
                }
            };
            int pos = layoutManager.findFirstVisibleItemPosition();
            sp.setTargetPosition(pos);
            layoutManager.startSmoothScroll(sp);
        } catch (Throwable t) {
        }
    }

    /**
     * called once list data has finished loading into adapter,
     * we want to set the current display state and finish refresh
     */
    public void onRefreshFinish() {
        swipeRefreshContainer.setRefreshing(false);
        isLoadingData = false;
        dataLoaded = true;
        // The empty message shows only when listData holds no items.
        emptyListMessage.setVisibility(listData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPresentItems();
        layoutManagerTracker.stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        layoutManagerTracker.startTracking();
        // Only type 0 lists that have not finished a load retry on resume.
        if (!dataLoaded && mType == 0) {
            onRefresh();
        }

        // Lists of category type 1 or 3 that already hold data are rebound on every resume.
        if (dataLoaded && category != null && Arrays.asList(new Integer[]{1, 3}).contains(category.type)) {
            mainList.getAdapter().notifyDataSetChanged();
        }
    }

    public CompositeAdapter getListAdapter() {
        return listAdapter;
    }

    public boolean isLoading() {
        return isLoadingData;
    }

    /**
     * scroll list to top
     */
    public void scrollToTop() {
        mainList.scrollToPosition(0);
    }

    @Override
    public void onNetworkStatusChange(NetworkManager.NetworkStatus status) {
        // Rebinds only once the view exists and data has loaded, since this listener is registered
        // from onCreate, before onCreateView.
        if (status != null && status.isConnected() && mainList != null && mainList.getAdapter() != null && !getActivity().isFinishing() && dataLoaded) {
            mainList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the host is gone, finishing or destroyed; Activity.isDestroyed exists only
     * from API 17, so older devices check isFinishing alone.
     */
    protected Activity getActivitySafe() {
        Activity activity = getActivity();
        if (activity == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) return null;
        } else {
            if (activity.isFinishing()) return null;
        }
        return activity;
    }
}
