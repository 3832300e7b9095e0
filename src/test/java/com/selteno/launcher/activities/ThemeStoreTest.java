/*
 * Exercises the theme and wallpaper store screens against the catalogue and custom settings loaded
 * from the server on background threads. setUp records consent. Each test then builds
 * ThemeListActivity, WallpaperListActivity, WallpapersThemeStoreActivity or an adapter directly,
 * and waits with await until the loaded data shows. Checked are: tab order from the settings'
 * store order and its handling of unknown names, the Mine tab's installed theme packs and live
 * wallpapers, search results and the not-found text, wallpaper filtering, a card's in-view
 * callback, the more-apps market link, and the extras the combined store passes to
 * CustomStoreDetailActivity.
 */
package com.selteno.launcher.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.dramerio.model.StoreItem;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.settings.SettingsManager;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.adapters.CompositeAdapter;
import com.selteno.launcher.adapters.MoreAppsAdapter;
import com.selteno.launcher.fragments.screenfragment.ThemePreviewsScreenFragment;
import com.selteno.launcher.fragments.screenfragment.WallpaperDetailsScreenFragment;
import com.selteno.launcher.fragments.store.ThemeListFragment;
import com.selteno.launcher.holders.StoreItemHolder;
import com.selteno.launcher.model.CustomSettings;
import com.selteno.launcher.model.promo.PromoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 9: the theme and wallpaper store, filled from the stand-in server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consented() {
        // Runs pending startup work before the agreement is recorded.
        idle(100);
        ((ApplicationManager) app).markAgreed();
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void await(BooleanSupplier condition) {
        // Ten seconds of real time; the assert fails the test rather than waiting forever for the
        // server.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            idle(100);
        }
    }

    /** A finger down and up; a GummyButton acts when its spring-back ends. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Three seconds of looper clock, so the button's spring-back ends and its action runs.
        idle(3000);
    }

    static List<String> names(List<CompositeAdapter.CompositeItem> items) {
        List<String> names = new ArrayList<>();
        for (CompositeAdapter.CompositeItem item : items) {
            // Rows without a model, such as section headers or the not-found message, show their
            // label instead, so lists compare as plain strings.
            names.add(item.getModel() != null ? item.getModel().name : item.getLabel());
        }
        return names;
    }

    /** The item view at an adapter position, the list laid out on a tall screen. */
    static View itemView(RecyclerView list, int position) {
        // A 1080 by 8000 px layout gives every position in these short lists a holder;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ThemeListActivity openStore() {
        ThemeListActivity activity = Robolectric.buildActivity(ThemeListActivity.class,
                new Intent(app, ThemeListActivity.class)).setup().get();
        // Waits until tabs exist, the first page's fragment exists and its list holds items.
        await(() -> activity.tabLayout.getTabCount() > 0 && tab(activity, 0) != null
                && tab(activity, 0).getListAdapter().getItemCount() > 0);
        return activity;
    }

    private static ThemeListFragment tab(ThemeListActivity activity, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this is
        // null until the pager has created that page.
        return (ThemeListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    @Test
    public void storeShowsTabsFromStoreOrderAndTheCategoryItemsOnceTheAdsSayNoAd() {
        ThemeListActivity activity = openStore();
        TabLayout tabs = activity.tabLayout;
        // Tab titles follow the settings' store order, with Mine always last.
        int[] expected = {R.string.store_themes, R.string.store_wallpapers, R.string.store_live_wallpapers,
                R.string.store_lockers, R.string.store_keyboards, R.string.mine};
        assertEquals(expected.length, tabs.getTabCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(activity.getString(expected[i]), tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Neon Glow", "Ocean Blue"), names(tab(activity, 0).getListAdapter().getItems()));
        // no ad anywhere: the loader is gone well before its 15 s timeout
        idle(1000);
        assertFalse(activity.loadingDialog.isShowing());

        tap(itemView((RecyclerView) tab(activity, 0).getView().findViewById(R.id.mainList), 0));
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        assertEquals(ThemePreviewsScreenFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
    }

    @Test
    public void tabsKeepTheirCategoryWhenStoreOrderNamesUnknownEntries() {
        ThemeListActivity activity = openStore();
        // Two of the four names map to no category, leaving two category tabs plus Mine: 3 tabs,
        // with categories nature and lock, then Mine, whose category is themes.
        activity.settings.storeOrder = Arrays.asList("games", "wallpapers", "sms", "lockers");
        activity.tabLayout.removeAllTabs();
        activity.setupTabs();

        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("nature", activity.getCategory(0).key);
        assertEquals("lock", activity.getCategory(1).key);
        assertEquals("mine", activity.getTabName(2));
        assertEquals("themes", activity.getCategory(2).key);
    }

    @Test
    public void mineListsInstalledThemePacks() {
        final String pack = "go.launcherex.theme.gold";
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.nonLocalizedLabel = "Gold theme";
        shadowOf(app.getPackageManager()).installPackage(info);
        // the theme pack's resources hold an icon back
        Resources own = app.getResources();
        // Robolectric returns this Resources for the pack; it resolves "iconback" in the pack to a
        // placeholder drawable and every other name to 0.
        ShadowPackageManager.resources.put(pack, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return "iconback".equals(name) && pack.equals(defPackage) ? R.drawable.wp_placeholder : 0;
            }
        });

        // and an own live wallpaper: a wallpaper service in a package of the studio's list
        ComponentName fire = new ComponentName("com.tme.lwp.fire", "com.tme.lwp.fire.FireService");
        // A service with a WallpaperService filter is found as a live wallpaper when the Mine tab
        // queries the package manager.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(fire);
        shadowOf(app.getPackageManager()).addIntentFilterForService(fire, new IntentFilter(WallpaperService.SERVICE_INTERFACE));

        ThemeListActivity activity = openStore();
        // Mine is the sixth tab, index 5.
        activity.tabLayout.getTabAt(5).select();
        await(() -> tab(activity, 5) != null && tab(activity, 5).dataLoaded);
        // The theme pack is listed by its label and the live wallpaper by its package name.
        assertEquals(Arrays.asList("Gold theme", "com.tme.lwp.fire"), names(tab(activity, 5).getListAdapter().getItems()));
    }

    @Test
    public void searchShowsTheServersSectionsOrNotFound() {
        ThemeListActivity activity = openStore();
        activity.findViewById(R.id.search_container).performClick();
        RecyclerView results = activity.findViewById(R.id.recycle_view);
        // the suggestion tags come from the settings; a tag searches at once
        View neon = activity.searchTagContainer.getChildAt(0);
        // Clicking a tag starts the search without waiting for typing.
        neon.findViewById(R.id.image).performClick();
        await(() -> names(((CompositeAdapter) results.getAdapter()).getItems()).contains("Themes"));
        // Results come as a section header followed by its items.
        assertEquals(Arrays.asList("Themes", "Neon Glow"), names(((CompositeAdapter) results.getAdapter()).getItems()));

        // typed text searches one second after the last key
        activity.searchEditText.setText("zz");
        // The second change restarts the one-second delay, so after 500 ms the old results still
        // show and only "zzq" is ever searched.
        activity.searchEditText.setText("zzq");
        idle(500);
        assertTrue(names(((CompositeAdapter) results.getAdapter()).getItems()).contains("Neon Glow"));
        String notFound = activity.getString(R.string.search_not_found_message, "zzq");
        await(() -> names(((CompositeAdapter) results.getAdapter()).getItems()).contains(notFound));
    }

    @Test
    public void wallpaperListShowsItsCategoryAndOpensDetailsWithoutAFunnel() {
        // The category to list is passed as JSON with its id and display name.
        Intent intent = new Intent(app, WallpaperListActivity.class).putExtra("theme", "{\"id\":1,\"name\":\"Nature\"}");
        WallpaperListActivity activity = Robolectric.buildActivity(WallpaperListActivity.class, intent).setup().get();
        await(() -> activity.themeListFragment.dataLoaded);
        assertEquals("Nature", activity.getTitle().toString());
        assertEquals(Arrays.asList("Ocean Waves", "Sunset Sky", "Green Forest", "White Snow"),
                names(activity.themeListFragment.getListAdapter().getItems()));

        // Opens the second wallpaper of the category.
        tap(itemView((RecyclerView) activity.findViewById(R.id.mainList), 1));
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof WallpaperDetailsScreenFragment);
    }

    @Test
    public void wallpaperSearchKeepsTheWallpapersWhoseNameHoldsTheText() {
        Intent intent = new Intent(app, WallpaperListActivity.class).putExtra("theme", "{\"id\":1,\"name\":\"Nature\"}");
        WallpaperListActivity activity = Robolectric.buildActivity(WallpaperListActivity.class, intent).setup().get();
        await(() -> activity.themeListFragment.dataLoaded);

        // Only names containing the text stay; an empty query brings back all four.
        activity.searchView.setQuery("snow", false);
        idle(1000);
        assertEquals(Arrays.asList("White Snow"), names(activity.themeListFragment.getListAdapter().getItems()));
        activity.searchView.setQuery("", false);
        idle(1000);
        assertEquals(4, activity.themeListFragment.getListAdapter().getItemCount());
    }

    @Test
    public void cardReportsItselfInViewOnlyWhileOnTheScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(screen);
        screen.setContentView(content);
        // A one-element array so the lambda can count in-view reports.
        int[] inView = {0};
        CompositeAdapter adapter = new CompositeAdapter(new ContextThemeWrapper(app, R.style.AppTheme), null,
                new ArrayList<StoreItem>(), 0, false, model -> "store", holder -> inView[0]++);
        View card = adapter.createHolder(content, 0).itemView;
        content.addView(card, 100, 100);
        idle(100);
        assertTrue(inView[0] > 0);

        // taken off the screen, as the list does with a card scrolled away
        content.removeView(card);
        inView[0] = 0;
        // A pre-draw pass after removal must not report the detached card.
        content.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(0, inView[0]);
        content.addView(card, 100, 100);
        idle(100);
        assertTrue(inView[0] > 0);
    }

    @Test
    public void moreAppsItemOpensItsMarketUrl() {
        final List<PromoItem> items = new ArrayList<>();
        // The callback copies the items of the first more-apps category once the settings arrive.
        SettingsManager.getInstance().requestCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object result) {
                items.addAll(((CustomSettings) result).storeData.getMoreAppsCategories().get(0).getItems());
            }
        });
        await(() -> !items.isEmpty());
        MoreAppsAdapter adapter = new MoreAppsAdapter();
        adapter.setApps(items);
        StoreItemHolder holder = adapter.createHolder(new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme)), 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(items.get(0).getMarketUrl(), opened.getDataString());
    }

    @Test
    public void combinedStoreSectionsFollowStoreOrderAndItemsOpenTheirDetailScreen() {
        Intent intent = new Intent(app, WallpapersThemeStoreActivity.class).putExtra("PARAM_DEFAULT_ON_BACK_PRESS_BEHAVIOUR", true);
        WallpapersThemeStoreActivity activity = Robolectric.buildActivity(WallpapersThemeStoreActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_store);
        await(() -> list.getAdapter().getItemCount() > 0);
        // one page: a header and the items of each category, in the store order
        assertEquals(5 + 3 + 4 + 2 + 2 + 2, list.getAdapter().getItemCount());
        // Each header follows the previous one plus its items: 0, 0 + 1 + 3 = 4, 4 + 1 + 4 = 9, 9
        // + 1 + 2 = 12, 12 + 1 + 2 = 15.
        int[] headers = {0, 4, 9, 12, 15};
        int[] titles = {R.string.store_themes, R.string.store_wallpapers, R.string.store_live_wallpapers,
                R.string.store_lockers, R.string.store_keyboards};
        for (int i = 0; i < headers.length; i++) {
            android.widget.TextView title = itemView(list, headers[i]).findViewById(R.id.list_item_section_text);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }
        android.view.Menu tabs = ((android.support.design.widget.BottomNavigationView)
                activity.findViewById(R.id.bottom_navigation)).getMenu();
        // The bottom navigation's fourth item is the lockers tab.
        assertEquals(R.id.action_lockers, tabs.getItem(3).getItemId());

        // the second locker: the 11th item of the store, lockers starting at the 10th
        itemView(list, 14).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomStoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("lockers", detail.getStringExtra("category"));
        // Counting items without headers, themes take 0 to 2, wallpapers 3 to 6, live wallpapers 7
        // and 8, lockers 9 and 10, so the second locker is at 10 and lockers begin at 9.
        assertEquals(10, detail.getIntExtra("start_position", -1));
        assertEquals(9, detail.getIntExtra("position_bias", -1));

        // the first wallpaper: the 4th item
        itemView(list, 5).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        detail = shadowOf(activity).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("is_wallpaper", false));
        // Row 5, the first wallpaper, is item 3 once headers are left out, after the three themes.
        assertEquals(3, detail.getIntExtra("KEY_POSITION_IN_ADAPTER", -1));
        // The details activity is built from the very intent the store started.
        CustomStoreDetailActivity details = Robolectric.buildActivity(CustomStoreDetailActivity.class, detail).setup().get();
        idle(1000);
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof WallpaperDetailsScreenFragment);
    }
}
