/*
 * Shows a store as a two-column grid of sticky-headed sections with a bottom tab bar, built from
 * custom settings that are requested on creation and again on each pull to refresh. The settings
 * callback rebuilds several things from that result: the section list the adapter shares (in
 * place), a flat item list kept equal to the sections' items in order, the tab menu, and a map
 * from each category to the adapter position of its first header. Each category is cut into pages
 * of pageSize items, and the pages of all categories are interleaved in store order. Tab clicks
 * scroll to those positions, and sticky-header changes move the tab selection, guarded by
 * followingList so the two do not trigger each other. A tracker logs each visible item, and a
 * click logs an event and opens the detail activity.
 */
package com.selteno.launcher.custom_container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.CustomStoreDetailActivity;
import com.selteno.launcher.model.CustomSettings;
import com.squareup.picasso.Picasso;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.LayoutManagerTracker;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.settings.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoreView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, MenuItem.OnMenuItemClickListener {
    private RecyclerView recyclerView;
    /**
     * Sections in adapter order. The adapter holds this same list, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<StoreSection> sections = new ArrayList<>();
    /**
     * Every shown item in one flat list, kept equal to the items of sections concatenated in
     * section order. firstItemOf and itemIndexOf map into it.
     */
    private List<StoreItem> items = new ArrayList<>();
    private StoreAdapter adapter;
    private BottomNavigationView bottomNavigation;
    private CustomSettings settings;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Category to its index in the store order. A category absent from the order has no entry,
     * which getCategoryOrder reports as -1 and which makes that category empty.
     */
    private Map<CustomSettings.StoreData.Category, Integer> categoryOrder = new HashMap<>();
    /**
     * Category to the adapter position, headers counted, that its tab scrolls to.
     */
    private Map<CustomSettings.StoreData.Category, Integer> categoryPositions = new HashMap<>();
    /**
     * Category to its shown item count, zero for a category outside the store order.
     */
    private Map<CustomSettings.StoreData.Category, Integer> categoryCounts = new HashMap<>();

    /**
     * Items per section. A category with more items is split into one section per page.
     */
    private int pageSize = 50;

    /**
     * Reports visible grid positions. The store visibility callbacks stop and restart it.
     */
    private LayoutManagerTracker tracker;
    /**
     * Category id of the section whose sticky header last changed state. It starts at 1, the
     * themes id used throughout this class.
     */
    private int currentCategoryId = 1;
    /**
     * True while the bottom navigation is being moved to follow the list, so that the item
     * selection does not scroll the list again.
     */
    private boolean followingList;

    /**
     * Builds the view tree, wires the grid, header listener and tracker, then starts tracking and
     * requests the store data. The context must be an Activity, because it is cast for the
     * tracker.
     */
    public StoreView(Context context) {
        super(context);

        // Inflated without a parent and then added, so the layout's root becomes the only child of
        // this frame.
        View view = View.inflate(context, R.layout.view_custom_store, null);

        addView(view);

        recyclerView = view.findViewById(R.id.rv_store);
        refreshLayout = view.findViewById(R.id.swl_store);
        refreshLayout.setOnRefreshListener(this);

        // Two columns per row; each section's items fill the grid below its header.
        StickyHeaderGridLayoutManager layoutManager = new StickyHeaderGridLayoutManager(2);

        // bottomNavigation is assigned later in this constructor, before the store data is
        // requested, so it is set before any section can produce a header.
        layoutManager.setHeaderStateChangeListener(new StickyHeaderGridLayoutManager.HeaderStateChangeListener() {
            @Override
            public void onHeaderStateChanged(int sectionIndex, View itemView, StickyHeaderGridLayoutManager.HeaderState itemHolder, int indexInSection) {
                StoreSection section = sections.get(sectionIndex);

                // Only a change of category moves the tab, so scrolling through further pages of
                // the same category selects nothing.
                if (section.getCategoryId() != currentCategoryId) {
                    followingList = true;
                    // Category ids map to tabs as 1 themes, 2 live wallpapers, 3 lockers, 4
                    // wallpapers, 5 keyboards; any other id selects nothing.
                    switch (section.getCategoryId()) {
                        case 1:
                            bottomNavigation.setSelectedItemId(R.id.action_themes);
                            break;
                        case 2:
                            bottomNavigation.setSelectedItemId(R.id.action_live_wallpapers);
                            break;
                        case 3:
                            bottomNavigation.setSelectedItemId(R.id.action_lockers);
                            break;
                        case 4:
                            bottomNavigation.setSelectedItemId(R.id.action_wallpapers);
                            break;
                        case 5:
                            bottomNavigation.setSelectedItemId(R.id.action_keyboards);
                            break;
                    }
                    followingList = false;
                }


                // Recorded on every state change, including one within the same category.
                currentCategoryId = section.getCategoryId();
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter receives the sections list itself, so after a rebuild stopRefreshing only
        // has to notify it.
        adapter = new StoreAdapter(sections);
        recyclerView.setAdapter(adapter);
        // Looked up through this frame, which works because the inflated layout was added above.
        bottomNavigation = findViewById(R.id.bottom_navigation);

        // Without a navigation bar, collapse the bottom spacer
        if (!hasNavigationBar()) {
            FrameLayout bottomContainer = view.findViewById(R.id.fl_bottom);
            // The cast requires the container's parent in the layout to be a RelativeLayout. A
            // zero height leaves no gap under the grid.
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
            rp.height = 0;
            bottomContainer.setLayoutParams(rp);
        }

        // The context is cast to Activity here, so any other context throws.
        tracker = new LayoutManagerTracker((Activity)context, layoutManager) {
            @Override
            protected String getFunnel() {
                // The funnel is the simple name of the runtime class, so a subclass reports its
                // own name.
                return StoreView.this.getClass().getSimpleName();
            }

            @Override
            protected void onItemVisible(int position) {
                try {
                    // The adapter position (headers included) becomes the index in the flat items
                    // list; headers are not tracked. Any exception is printed, not thrown.
                    position = itemIndexOf(position);
                    // The bounds check also skips a position that no longer fits items, such as
                    // one reported while the lists are being rebuilt.
                    if (position >= 0 && items.size() > position) {
                        // Track the impression
                        StoreItem item = items.get(position);

                        StringBuilder funnel = new StringBuilder();

                        // The funnel is the type name, the item's category and CS, joined by
                        // underscores. A type 3 item gives locker_<category>_CS, while a type
                        // outside 1 to 5 adds no name, so its funnel starts with an underscore.
                        if (item.type == 1) {
                            funnel.append("theme");
                        } else if (item.type == 2) {
                            funnel.append("live_wallpaper");
                        } else if (item.type == 3) {
                            funnel.append("locker");
                        } else if (item.type == 4) {
                            funnel.append("wallpaper");
                        } else if (item.type == 5) {
                            funnel.append("keyboard");
                        }

                        funnel.append("_").append(item.category)
                                .append("_").append("CS");

                        // Logged with the flat item index, not the adapter position.
                        UberAnalytics.getInstance().logThemeEvent(2, "ViewStoreItem", funnel.toString(),
                                item.id, item.getSmallPreviewUrl(), position);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Tracking starts before any data exists. Positions seen while sections is empty map to -1
        // and are skipped.
        tracker.startTracking();

        loadStoreData();
    }

    /**
     * Ends the pull-to-refresh indicator and redraws the grid from the rebuilt sections. It runs
     * at the end of each applied settings result.
     */
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the settings and rebuilds everything from the result. The constructor and onRefresh
     * both call it, so a refresh replaces all sections, items, tabs and scroll positions.
     */
    private void loadStoreData() {
        SettingsManager.getInstance().requestCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object result) {
                applySettings((TmeCustomSettings) result);
            }

            // The steps run in a fixed order: clear, derive the category order, sizes and
            // estimated positions, rebuild the tab menu, build the sections page by page, replace
            // the estimates with real header positions, then notify the adapter.
            public void applySettings(TmeCustomSettings tmeCustomSettings) {
                // A null result returns before anything is cleared, so the old content and the
                // refresh indicator stay as they are.
                if (tmeCustomSettings == null) {
                    return;
                }

                // The result must be a CustomSettings; any other type throws here.
                settings = (CustomSettings) tmeCustomSettings;

                if (sections != null) {
                    sections.clear();
                }

                if (items != null) {
                    items.clear();
                }

                // categoryPositions and categoryCounts are not cleared, because every category
                // gets a new value below.
                if (categoryOrder != null) {
                    categoryOrder.clear();
                }

                List<String> storeOrders = null;

                // Each known category takes its index in storeOrder as its order. Unknown or
                // repeated entries still use up an index, so orders can have gaps, and a repeated
                // category keeps its last index: themes, foo, keyboards gives themes 0 and
                // keyboards 2.
                if (settings.storeOrder != null) {
                    storeOrders = new ArrayList<>(settings.storeOrder);

                    for (int i = 0; i < storeOrders.size(); i++) {
                        if (CustomSettings.StoreData.Category.themes.toString().equals(storeOrders.get(i))) {
                            categoryOrder.put(CustomSettings.StoreData.Category.themes, i);
                        } else if (CustomSettings.StoreData.Category.keyboards.toString().equals(storeOrders.get(i))) {
                            categoryOrder.put(CustomSettings.StoreData.Category.keyboards, i);
                        } else if (CustomSettings.StoreData.Category.wallpapers.toString().equals(storeOrders.get(i))) {
                            categoryOrder.put(CustomSettings.StoreData.Category.wallpapers, i);
                        } else if (CustomSettings.StoreData.Category.livewallpapers.toString().equals(storeOrders.get(i))) {
                            categoryOrder.put(CustomSettings.StoreData.Category.livewallpapers, i);
                        } else if (CustomSettings.StoreData.Category.lockers.toString().equals(storeOrders.get(i))) {
                            categoryOrder.put(CustomSettings.StoreData.Category.lockers, i);
                        }
                    }
                } else {
                    // Without a store order, all five categories are shown in this fixed order,
                    // the same order the page loop's else branch uses.
                    categoryOrder.put(CustomSettings.StoreData.Category.themes, 0);
                    categoryOrder.put(CustomSettings.StoreData.Category.keyboards, 1);
                    categoryOrder.put(CustomSettings.StoreData.Category.livewallpapers, 2);
                    categoryOrder.put(CustomSettings.StoreData.Category.wallpapers, 3);
                    categoryOrder.put(CustomSettings.StoreData.Category.lockers, 4);
                }

                List<StoreItem> themes = settings.storeData.getAllThemes();
                List<StoreItem> keyboards = settings.storeData.getAllKeyboards();
                List<StoreItem> liveWallpapers = settings.storeData.getAllLiveWallpapers();
                List<StoreItem> wallpapers = settings.storeData.getAllWallpapers();
                List<StoreItem> lockers = settings.storeData.getAllLockers();

                // A category with no order, that is, one missing from storeOrder, counts as empty,
                // so it gets no tab and no section.
                int themesSize = getCategoryOrder(CustomSettings.StoreData.Category.themes) < 0 ? 0 : themes.size();
                // Until the sections are built, each category's scroll target counts every earlier
                // category as one full page plus one header. For example, order 2 gives 2 * 50 + 2 = 102.
                categoryPositions.put(CustomSettings.StoreData.Category.themes,
                        getCategoryOrder(CustomSettings.StoreData.Category.themes) * pageSize +
                                getCategoryOrder(CustomSettings.StoreData.Category.themes));

                int wallpapersSize = getCategoryOrder(CustomSettings.StoreData.Category.wallpapers) < 0 ? 0 : wallpapers.size();
                categoryPositions.put(CustomSettings.StoreData.Category.wallpapers,
                        getCategoryOrder(CustomSettings.StoreData.Category.wallpapers) * pageSize +
                                getCategoryOrder(CustomSettings.StoreData.Category.wallpapers));

                int liveWallpaperSize = getCategoryOrder(CustomSettings.StoreData.Category.livewallpapers) < 0 ? 0 : liveWallpapers.size();
                categoryPositions.put(CustomSettings.StoreData.Category.livewallpapers,
                        getCategoryOrder(CustomSettings.StoreData.Category.livewallpapers) * pageSize +
                                getCategoryOrder(CustomSettings.StoreData.Category.livewallpapers));

                int lockersSize = getCategoryOrder(CustomSettings.StoreData.Category.lockers) < 0 ? 0 : lockers.size();
                categoryPositions.put(CustomSettings.StoreData.Category.lockers,
                        getCategoryOrder(CustomSettings.StoreData.Category.lockers) * pageSize +
                                getCategoryOrder(CustomSettings.StoreData.Category.lockers));

                int keyboardsSize = getCategoryOrder(CustomSettings.StoreData.Category.keyboards) < 0 ? 0 : keyboards.size();
                categoryPositions.put(CustomSettings.StoreData.Category.keyboards,
                        getCategoryOrder(CustomSettings.StoreData.Category.keyboards) * pageSize +
                                getCategoryOrder(CustomSettings.StoreData.Category.keyboards));

                categoryCounts.put(CustomSettings.StoreData.Category.themes, themesSize);
                categoryCounts.put(CustomSettings.StoreData.Category.wallpapers, wallpapersSize);
                categoryCounts.put(CustomSettings.StoreData.Category.livewallpapers, liveWallpaperSize);
                categoryCounts.put(CustomSettings.StoreData.Category.lockers, lockersSize);
                categoryCounts.put(CustomSettings.StoreData.Category.keyboards, keyboardsSize);

                // The tab menu is rebuilt from scratch on each result, with one tab per non-empty
                // category.
                Menu menu = bottomNavigation.getMenu();

                menu.clear();

                // The category order is passed as the menu order, so tabs appear in store order.
                if (themesSize > 0) {
                    menu.add(Menu.NONE, R.id.action_themes, getCategoryOrder(CustomSettings.StoreData.Category.themes), R.string.store_themes)
                            .setIcon(R.drawable.tab_themes)
                            .setOnMenuItemClickListener(StoreView.this);
                }

                if (wallpapersSize > 0) {
                    menu.add(Menu.NONE, R.id.action_wallpapers, getCategoryOrder(CustomSettings.StoreData.Category.wallpapers), R.string.store_wallpapers)
                            .setIcon(R.drawable.tab_wallpapers)
                            .setOnMenuItemClickListener(StoreView.this);
                }

                if (liveWallpaperSize > 0) {
                    menu.add(Menu.NONE, R.id.action_live_wallpapers, getCategoryOrder(CustomSettings.StoreData.Category.livewallpapers), R.string.store_live_wallpapers)
                            .setIcon(R.drawable.tab_lwp)
                            .setOnMenuItemClickListener(StoreView.this);
                }

                if (lockersSize > 0) {
                    menu.add(Menu.NONE, R.id.action_lockers, getCategoryOrder(CustomSettings.StoreData.Category.lockers), R.string.store_lockers)
                            .setIcon(R.drawable.tab_lockers)
                            .setOnMenuItemClickListener(StoreView.this);
                }

                if (keyboardsSize > 0) {
                    menu.add(Menu.NONE, R.id.action_keyboards, getCategoryOrder(CustomSettings.StoreData.Category.keyboards), R.string.store_keyboards)
                            .setIcon(R.drawable.tab_keyboards)
                            .setOnMenuItemClickListener(StoreView.this);
                }

                BottomNavigationUtils.disableShiftMode(bottomNavigation);

                // maxSize is the largest of the five counts. Ties go to the earlier branch, which
                // yields the same value.
                int maxSize;

                if (themesSize >= wallpapersSize && themesSize >= liveWallpaperSize && themesSize >= lockersSize && themesSize >= keyboardsSize) {
                    maxSize = themesSize;
                } else if (wallpapersSize >= liveWallpaperSize && wallpapersSize >= lockersSize && wallpapersSize >= keyboardsSize) {
                    maxSize = wallpapersSize;
                } else if (liveWallpaperSize >= lockersSize && liveWallpaperSize >= keyboardsSize) {
                    maxSize = liveWallpaperSize;
                } else if (lockersSize >= keyboardsSize) {
                    maxSize = lockersSize;
                } else {
                    maxSize = keyboardsSize;
                }

                // One more than the number of full pages in the largest category. 120 items give
                // 120 / 50 + 1 = 3 passes (50, 50, 20); exactly 100 also give 3, and the last adds
                // nothing because start is no longer below the size. With no items at all, one
                // pass runs and adds nothing.
                int biggestPages = maxSize / pageSize + 1;

                int start = 0;
                int end = pageSize;

                // Each pass adds at most one section per category, for items in [start, end). So
                // pages interleave: every category's first page in store order, then every second
                // page, and so on.
                for (int pages = 0; pages < biggestPages; pages++) {
                    if (storeOrders != null) {
                        // Iterates storeOrder itself, so a repeated entry adds that category's
                        // page again.
                        for (String category : storeOrders) {
                            CustomSettings.StoreData.Category c = CustomSettings.StoreData.Category.from(category);

                            // Entries that name no store category have no section.
                            if (c == null) {
                                continue;
                            }

                            switch (c) {
                                case themes:
                                    addSection(pages, start, end, themes, themesSize, c, getString(R.string.store_themes), 1, R.color.themes);
                                    break;
                                case keyboards:
                                    addSection(pages, start, end, keyboards, keyboardsSize, c, getString(R.string.store_keyboards), 5, R.color.keyboards);
                                    break;
                                case lockers:
                                    addSection(pages, start, end, lockers, lockersSize, c, getString(R.string.store_lockers), 3, R.color.lockers);
                                    break;
                                case wallpapers:
                                    addSection(pages, start, end, wallpapers, wallpapersSize, c, getString(R.string.store_wallpapers), 4, R.color.wallpapers);
                                    break;
                                case livewallpapers:
                                    addSection(pages, start, end, liveWallpapers, liveWallpaperSize, c, getString(R.string.store_live_wallpapers), 2, R.color.live_wallpapers);
                                    break;
                            }
                        }
                    } else {
                        // theme
                        addSection(pages, start, end, themes, themesSize, CustomSettings.StoreData.Category.themes, getString(R.string.store_themes), 1, R.color.themes);
                        // keyboards
                        addSection(pages, start, end, keyboards, keyboardsSize, CustomSettings.StoreData.Category.keyboards, getString(R.string.store_keyboards), 5, R.color.keyboards);
                        // live wallpaper
                        addSection(pages, start, end, liveWallpapers, liveWallpaperSize, CustomSettings.StoreData.Category.livewallpapers, getString(R.string.store_live_wallpapers), 2, R.color.live_wallpapers);
                        // wallpaper
                        addSection(pages, start, end, wallpapers, wallpapersSize, CustomSettings.StoreData.Category.wallpapers, getString(R.string.store_wallpapers), 4, R.color.wallpapers);
                        // locker
                        addSection(pages, start, end, lockers, lockersSize, CustomSettings.StoreData.Category.lockers, getString(R.string.store_lockers), 3, R.color.lockers);
                    }

                    // The next page's range: [0, 50), then [50, 100), then [100, 150).
                    start = end;
                    end += pageSize;
                }

                // The scroll target of each category is the adapter position of its first
                // section's header, which also holds when sections are shorter than a page.
                CustomSettings.StoreData.Category[] categoryOfId = {null,
                        CustomSettings.StoreData.Category.themes, CustomSettings.StoreData.Category.livewallpapers,
                        CustomSettings.StoreData.Category.lockers, CustomSettings.StoreData.Category.wallpapers,
                        CustomSettings.StoreData.Category.keyboards};
                // position walks adapter positions, one header plus the section's items per
                // section. With sections of 50 themes, 10 keyboards and 50 themes, themes maps to
                // 0 and keyboards to 51.
                Map<CustomSettings.StoreData.Category, Integer> firstPositions = new HashMap<>();
                int position = 0;
                for (StoreSection section : sections) {
                    // categoryOfId is indexed by the section's category id, 1 to 5; index 0 is
                    // never used.
                    CustomSettings.StoreData.Category sectionCategory = categoryOfId[section.getCategoryId()];
                    if (!firstPositions.containsKey(sectionCategory)) {
                        firstPositions.put(sectionCategory, position);
                    }
                    position += section.size() + 1;
                }
                // Only categories that have a section are overwritten. Others keep the estimate
                // from above, which is -51 for a category outside the order, but such a category
                // has no tab to click.
                categoryPositions.putAll(firstPositions);

                stopRefreshing();
            }
        });
    }

    /**
     * Adds the section for one page of one category, together with its items, keeping items in
     * step with sections. An empty category adds nothing.
     */
    private void addSection(int pages, int start, int end,
                            List<StoreItem> category, int categorySize,
                            CustomSettings.StoreData.Category currentCategory, String categoryString,
                            int categoryId, int colorId) {
        if (categorySize <= 0) {
            return;
        }

        // The target section index is the slots of earlier passes (one per ordered category) plus
        // this category's order. With five ordered categories, keyboards at order 1 on page 1
        // targets 1 * 5 + 1 = 6.
        int insertPosition = pages * categoryOrder.size() + getCategoryOrder(currentCategory);

        StoreSection section = new StoreSection();
        section.setTitle(categoryString);
        section.setCategoryId(categoryId);
        section.setColor(colorId);

        // Takes a full page when more items follow it, otherwise the rest from start, or nothing
        // once start reaches the size. With 120 items, page 2 takes [100, 120) and page 3 takes
        // nothing.
        if (end < categorySize) {
            section.addAll(category.subList(start, end));
            // If the target index is already occupied, the section goes there and its items go at
            // the flat index of the section it displaces, so items still matches section order.
            // Otherwise both are appended.
            if (sections.size() > insertPosition) {
                items.addAll(firstItemOf(insertPosition), section);
                sections.add(insertPosition, section);
            } else {
                sections.add(section);
                items.addAll(section);
            }

        } else if (start < categorySize) {
            section.addAll(category.subList(start, categorySize));
            if (sections.size() > insertPosition) {
                items.addAll(firstItemOf(insertPosition), section);
                sections.add(insertPosition, section);
            } else {
                sections.add(section);
                items.addAll(section);
            }
        }
    }

    /**
     * A click while the tab is following the list scrolls nothing. Either way the method returns
     * false, so the click is not consumed and the menu's own handling still runs.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (followingList) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.action_themes:
                // Scrolls to the category's first header. The map must hold the category, since
                // the Integer is unboxed.
                recyclerView.getLayoutManager().scrollToPosition(categoryPositions.get(CustomSettings.StoreData.Category.themes));
                break;
            case R.id.action_wallpapers:
                recyclerView.getLayoutManager().scrollToPosition(categoryPositions.get(CustomSettings.StoreData.Category.wallpapers));
                break;
            case R.id.action_live_wallpapers:
                recyclerView.getLayoutManager().scrollToPosition(categoryPositions.get(CustomSettings.StoreData.Category.livewallpapers));
                break;
            case R.id.action_lockers:
                recyclerView.getLayoutManager().scrollToPosition(categoryPositions.get(CustomSettings.StoreData.Category.lockers));
                break;
            case R.id.action_keyboards:
                recyclerView.getLayoutManager().scrollToPosition(categoryPositions.get(CustomSettings.StoreData.Category.keyboards));
                break;
        }

        return false;
    }

    /**
     * The index in items of the first item of the section at this index.
     */
    private int firstItemOf(int sectionIndex) {
        int index = 0;
        // Sums the sizes of the sections before sectionIndex: with sections of 3 and 2 items,
        // index 1 gives 3. An index past the end gives the total item count.
        for (int i = 0; i < sectionIndex && i < sections.size(); i++) {
            index += sections.get(i).size();
        }
        return index;
    }

    /**
     * The index in items of the item at this adapter position, where each section starts with its
     * header; -1 for a header or a position past the end.
     */
    private int itemIndexOf(int adapterPosition) {
        // Each section takes one header position plus its items. With sections of 3 and 2 items,
        // position 4 is the second header and gives -1, and position 5 becomes 1 after subtracting
        // 4, giving 3 + 1 - 1 = 3, the second section's first item.
        int index = 0;
        for (StoreSection section : sections) {
            if (adapterPosition == 0) {
                return -1;
            }
            if (adapterPosition <= section.size()) {
                return index + adapterPosition - 1;
            }
            adapterPosition -= section.size() + 1;
            index += section.size();
        }
        return -1;
    }

    /**
     * The order from the current store order, or -1 for a category not in it.
     */
    private int getCategoryOrder(CustomSettings.StoreData.Category category) {
        if (categoryOrder.containsKey(category)) {
            return categoryOrder.get(category);
        }

        return -1;
    }

    /**
     * Returns an empty string when the view has no context.
     */
    private String getString(int id) {
        if (getContext() != null) {
            return getContext().getResources().getString(id);
        }

        return "";
    }

    /**
     * Returns 0 when the view has no context.
     */
    private int getColor(int id) {
        if (getContext() != null) {
            return getContext().getResources().getColor(id);
        }

        return 0;
    }

    /**
     * Stops tracking whatever the flag says; onStoreResumed starts it again.
     */
    public void onStoreVisibilityChanged(boolean visible) {
        tracker.stopTracking();
    }

    public void onStoreResumed() {
        tracker.startTracking();
    }

    /**
     * Pull-to-refresh entry point: shows the indicator and reloads. stopRefreshing hides the
     * indicator once the new result is applied.
     */
    @Override
    public void onRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        loadStoreData();
    }

    /**
     * Presents the shared sections list to the sticky-header grid: each section is one header
     * followed by its items, using a single header layout and a single item layout.
     */
    private class StoreAdapter extends StickyHeaderAdapter {
        private List<StoreSection> sections;

        StoreAdapter(List<StoreSection> sections) {
            this.sections = sections;
        }

        @Override
        public int getSectionCount() {
            return sections.size();
        }

        @Override
        public int getItemCount(int section) {
            return sections.get(section).size();
        }

        @Override
        public HeaderHolder onCreateHeaderHolder(ViewGroup parent, int headerType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_view_custom_store, parent, false);

            return new StoreSectionHolder(v);
        }

        @Override
        public ItemHolder onCreateItemHolder(ViewGroup parent, int itemType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_custom_store, parent, false);

            return new StoreItemHolder(v);
        }

        @Override
        public void onBindHeaderHolder(HeaderHolder holder, int sectionIndex) {
            StoreSection section = sections.get(sectionIndex);
            ((StoreSectionHolder) holder).bind(section);
        }

        @Override
        public void onBindItemHolder(ItemHolder holder, int sectionIndex, int itemIndex) {
            StoreItem item = sections.get(sectionIndex).get(itemIndex);
            ((StoreItemHolder) holder).bind(item, sectionIndex, itemIndex);
        }

        class StoreSectionHolder extends HeaderHolder {
            TextView titleView;
            CardView cardView;

            StoreSectionHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.list_item_section_text);
                cardView = itemView.findViewById(R.id.cv_root);
            }

            /**
             * Title and card color come from the section. The color is a resource id resolved
             * through the outer view's getColor.
             */
            void bind(StoreSection section) {
                titleView.setText(section.getTitle());
                int color = getColor(section.getColor());
                cardView.setCardBackgroundColor(color);
            }
        }

        class StoreItemHolder extends ItemHolder {
            ImageView previewImage;
            View googlePlayBadge;
            View adTextView;

            /**
             * JSON of the last clicked item, written by the click handler's background thread and
             * read by the wallpaper branch.
             */
            String themeJson;

            StoreItemHolder(View itemView) {
                super(itemView);
                previewImage = itemView.findViewById(R.id.iv_custom);
                this.googlePlayBadge = itemView.findViewById(R.id.google_play);
                this.adTextView = itemView.findViewById(R.id.ad_text);
            }

            /**
             * section and position are the section index and the index within that section,
             * captured for the click handler.
             */
            void bind(final StoreItem item, final int section, final int position) {
                String packageName = item.getPackageName();
                // The Play badge and ad label show for any non-wallpaper item (type 4 is
                // wallpaper) whose package is empty or not installed. Wallpapers and installed
                // packages hide them.
                if (item.type != 4 && (TextUtils.isEmpty(packageName) || !AppUtils.isAppInstalled(itemView.getContext(), packageName))) {
                    googlePlayBadge.setVisibility(VISIBLE);
                    adTextView.setVisibility(VISIBLE);
                } else {
                    googlePlayBadge.setVisibility(GONE);
                    adTextView.setVisibility(GONE);
                }
                // Picasso loads the preview asynchronously into this recycled view, showing the
                // placeholder until the image arrives.
                Picasso.with(itemView.getContext())
                        .load(item.getSmallPreviewUrl())
                        .placeholder(R.drawable.wp_placeholder)
                        .into(previewImage);
                // Each bind replaces the click listener, so the listener acts on the item most
                // recently bound.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item's index in the flat items list.
                        final int actualPosition = firstItemOf(section) + position;
                        // actualPosition is firstItemOf(section) + position. With sections of 3
                        // and 2 items, the second section's first item is at 3.
                        StringBuilder builder = new StringBuilder();

                        String interaction;

                        // Uses the same type names as the tracker's funnel, plus an interaction
                        // name per type. A type outside 1 to 5 logs ViewPromotedTheme, with a
                        // funnel starting with an underscore.
                        if (item.type == 1) {
                            builder.append("theme");
                            interaction = "themeImpression";
                        } else if (item.type == 2) {
                            builder.append("live_wallpaper");
                            interaction = "liveWallpaperImpression";
                        } else if (item.type == 3) {
                            builder.append("locker");
                            interaction = "lockerImpression";
                        } else if (item.type == 4) {
                            builder.append("wallpaper");
                            interaction = "wallpaperImpression";
                        } else if (item.type == 5) {
                            builder.append("keyboard");
                            interaction = "keyboardImpression";
                        } else {
                            interaction = "ViewPromotedTheme";
                        }

                        builder
                                .append("_").append(item.category)
                                .append("_").append("CS");

                        final StringBuilder funnel = builder;

                        // Opens the detail activity. It is posted to the main thread once the
                        // background thread has finished converting the item.
                        final Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                // Any throwable from building or starting the intent is caught and
                                // ignored, so a failed launch shows nothing.
                                try {
                                    // Wallpapers pass the JSON stored on the holder and the flat
                                    // index. Other types pass a freshly converted JSON, the
                                    // category, and the flat index of the category's first item as
                                    // position_bias.
                                    if (item.type == 4) {
                                        Context context = getContext();

                                        Intent intent = new Intent(context, CustomStoreDetailActivity.class);
                                        intent.putExtra("is_wallpaper", true);
                                        intent.putExtra("KEY_THEME", themeJson);
                                        intent.putExtra("KEY_FUNNEL", String.valueOf(funnel));
                                        intent.putExtra("KEY_POSITION_IN_ADAPTER", actualPosition);
                                        intent.putExtra("KEY_MAX_ITEMS", pageSize);
                                        context.startActivity(intent);
                                    } else  {
                                        CustomSettings.StoreData.Category category = CustomSettings.StoreData.Category.from(item);

                                        // An item with no matching category is treated as a theme.
                                        if (category == null) {
                                            category = CustomSettings.StoreData.Category.themes;
                                        }

                                        // The flat index of the category's first item.
                                        int startPosition = itemIndexOf(categoryPositions.get(category) + 1);
                                        JSONObject themeJson = item.toJSON();

                                        Context context = getContext();

                                        Intent intent = new Intent(context, CustomStoreDetailActivity.class);
                                        intent.putExtra("is_wallpaper", false);
                                        intent.putExtra("funnel", String.valueOf(funnel));
                                        intent.putExtra("start_theme", themeJson != null ? themeJson.toString() : null);
                                        intent.putExtra("start_position", actualPosition);
                                        intent.putExtra("category", category.toString());
                                        intent.putExtra("position_bias", startPosition);
                                        intent.putExtra("max_size", pageSize);
                                        context.startActivity(intent);
                                    }
                                } catch (Throwable t) {

                                }
                            }
                        };

                        // Created on the click's thread, the main thread, so the posted Runnable
                        // runs there.
                        final Handler handler = new Handler();

                        // Converts the item off the main thread, then hands over to run. The JSON
                        // is stored only when it is not null.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                // Convert the item to JSON
                                JSONObject themeJson = item.toJSON();

                                if (themeJson != null) {
                                    StoreItemHolder.this.themeJson = themeJson.toString();
                                }

                                handler.post(run);
                            }
                        };
                        
                        // The click event below is logged right away, without waiting for the
                        // thread or the activity.
                        thread.start();

                        UberAnalytics.getInstance().logThemeEvent(7, interaction,
                                builder.toString(),
                                item.id, item.getSmallPreviewUrl(), actualPosition);
                    }
                });
            }
        }
    }

    // returns true if the device has a navigation bar
    public boolean hasNavigationBar() {
        // Reads the framework's config_showNavigationBar boolean. getIdentifier returns 0 when no
        // such resource exists, which counts as no navigation bar.
        Resources resources = getContext().getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");

        return id > 0 && resources.getBoolean(id);
    }
}
