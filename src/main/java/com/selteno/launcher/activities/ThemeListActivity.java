/*
 * Runs a store screen that shows theme categories in swipeable tabs, holds it behind a loading
 * dialog until ads settle, and offers a search mode over the tabs. onCreate reads the intent
 * extras and asks for the custom settings; their callback builds the tabs and pager through
 * setupPager and setupTabs and then selects the requested tab. Alongside that, loadBanners shows a
 * loading dialog and starts a 15 second countdown; every banner and interstitial callback, and the
 * countdown's end, calls openStoreWhenReady, which lets the store open once. Tab position is the
 * shared key: tabNames maps it to a category name, and the fragments list caches each page's
 * fragment at the same index. Search typing is debounced into performSearch, which discards stale
 * replies by request id.
 */
package com.selteno.launcher.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.dramerio.model.StoreItem;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.adapters.CompositeAdapter;
import com.selteno.launcher.dialogs.LoadingDialog;
import com.selteno.launcher.fragments.store.ThemeListFragment;
import com.selteno.launcher.fragments.store.ThemeSearchResultFragment;
import com.selteno.launcher.model.CustomSettings;
import com.selteno.launcher.model.ThemeCategory;
import com.evvario.ActivityUtils;
import com.evvario.ForceDestroyEvent;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.TmeResultCallback;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import util.log.Logger;

/**
 * Theme List activity, used for showing them in tabs
 */
public class ThemeListActivity extends FragmentNavigator {

    /**
     * Category name of the tab to select once settings arrive. readIntentExtras resets it to
     * "themes" when the extras lack "open_tab", but keeps it unchanged when the intent has no
     * extras at all.
     */
    private String openTab = "themes";
    /**
     * When true, onBackPressed uses the superclass behaviour instead of restarting the launcher
     * activity. It is only written when the extra is present, so otherwise it keeps its earlier
     * value.
     */
    private boolean defaultBackPress = false;

    /**
     * Yields the pre-inflated main banner only after its onReady fired; before that, or after an
     * error, callers get null and must handle it.
     */
    public ViewGroup getMainBannerContainer() {
        if(mainBannerReady)
            return mainBannerContainer;
        return null;
    }

    /**
     * Same rule as the main banner: null until the Loader banner reports ready.
     */
    public ViewGroup getLoaderBannerContainer() {
        if(loaderBannerReady)
            return loaderBannerContainer;
        return null;
    }

    /**
     * Pager adapter implementation for show the items in tabs
     */
    public class ThemePagerAdapter extends FragmentPagerAdapter {

        Context context;

        public ThemePagerAdapter(final FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        /**
         * Pads the shared fragments list with nulls up to position so it can be indexed by tab,
         * then returns the cached fragment or creates and caches one. Example: an empty list and
         * position 2 add three nulls, and the new fragment goes into index 2. A slot stays null
         * until the pager asks for that page, which is why readers of the list check for null.
         */
        @Override
        public Fragment getItem(int position) {
            while(fragments.size() <= position)
                fragments.add(null);

            if(fragments.get(position) != null)
                return fragments.get(position);

            ThemeListFragment tabFragment = ThemeListFragment.newInstance(position, getTabName(position));
            fragments.set(position, tabFragment);

            return tabFragment;
        }

        @Override
        public int getCount() {
            // The page count follows the tab layout, so tabs must exist before the adapter is set;
            // setupPager calls setupTabs first for this reason.
            return tabLayout.getTabCount();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every current page as removed and
            // rebuild it whenever notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }

    /**
     * tab categories, used for swipable tabs
     */
    public TabLayout tabLayout;

    /**
     * Main pager used to show the tabs
     */
    private ViewPager viewPager;

    /**
     * fragments used by this activty
     */
    private List<ThemeListFragment> fragments = new ArrayList<>();

    /**
     * tab names
     */
    private Map<Integer, String> tabNames = new HashMap<>();

    /**
     * Custom settings
     */
    public CustomSettings settings;

    // ads
    LoadingDialog loadingDialog;
    /**
     * When true, the store opens behind the "open-store" interstitial. The "show_interstitial"
     * extra clears it and also sets interstitialReady, so the gate then waits for nothing from the
     * interstitial.
     */
    boolean openStoreAd = true;
    /**
     * One-time latch: set the first time openStoreWhenReady gets past its checks, so later banner,
     * interstitial or timer callbacks cannot open the store a second time.
     */
    boolean interstitialShown;
    /**
     * Set both when interstitials are ready and when they all fail to load, so an ad failure never
     * holds the store closed.
     */
    boolean interstitialReady;
    /**
     * Set in the banner's onDone, whether or not onReady came first; together with the other two
     * done flags and interstitialReady it forms the normal opening condition.
     */
    boolean mainBannerDone;
    boolean loaderBannerDone;
    boolean storeBannerDone;
    /**
     * Non-null while a countdown exists; startAutoOpenTimer refuses to create a second one while
     * it is set.
     */
    CountDownTimer autoOpenTimer;
    /**
     * Time left on the countdown, updated each tick, so onResume can restart with the remainder
     * after onPause cancelled it. Zero means the store was opened or the gate passed, and
     * startAutoOpenTimer(0) then does nothing.
     */
    long timeoutMillis;
    /**
     * The main and Loader containers are inflated without a parent and handed out through the
     * getters; the Store container is part of this activity's layout.
     */
    ViewGroup mainBannerContainer;
    ViewGroup loaderBannerContainer;
    ViewGroup storeBannerContainer;
    /**
     * Set only in onReady; these gate what getMainBannerContainer and getLoaderBannerContainer
     * return.
     */
    boolean mainBannerReady;
    boolean loaderBannerReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //if gdpr activity was started, finish.
        if(ApplicationManager.startGdprActivity(this)) {
            // Returning here skips the layout and every later setup step, so none of the ad or
            // settings flow starts.
            finish();
            return;
        }

        setContentView(R.layout.activity_theme_list);
        setToolbarTitle(getString(R.string.app_name));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // settings
        readIntentExtras(getIntent());

        // load from settings
        tabLayout = findViewById(R.id.tabbar1);
        viewPager = findViewById(R.id.viewPager);

        storeBannerContainer = findViewById(R.id.ad_banner);

        // load themes and wallpapers
        loadCustomSettings();
        // If the settings callback has not yet run, the tab layout has no tabs and this replaces
        // the app name with an empty title; setupPager sets it again once the tabs exist.
        updateTitle();

        // load ads
        loadBanners();
        // This runs after loadCustomSettings. If the settings callback fires before this line,
        // searchResultFragment is still null and the search defaults and server suggestions from
        // settings are not applied.
        initSearchViews();
    }

    /**
     * Shows the loading dialog, starts the fallback countdown and requests three banners; each
     * banner's onDone re-checks the opening gate.
     */
    private void loadBanners() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // After 15000 ms the countdown calls openStoreWhenReady(true), which opens the store even
        // if ads are still pending.
        startAutoOpenTimer(15000);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the view is not attached anywhere until someone fetches
        // it through getMainBannerContainer and adds it.
        mainBannerContainer = (ViewGroup) inflater.inflate(R.layout.ad_banner_theme_preview, null);
        loadBanner(new TmeBannerConfig().setLocation("main").setContainer(mainBannerContainer).setCallback(new TmeBannerCallback() {
            @Override
            public void onReady() {
                Log.v("Ads", "banner main loaded");
                mainBannerReady = true;
            }

            @Override
            public void onError() {
                Log.v("Ads", "banner main error");
            }

            @Override
            public void onDone() {
                mainBannerDone = true;
                // Each onDone re-runs the gate check; only the last of the four conditions to
                // arrive lets it pass.
                openStoreWhenReady(false);
            }
        }));

        loaderBannerContainer = (ViewGroup) inflater.inflate(R.layout.ad_banner_theme_preview, null);
        loadBanner(new TmeBannerConfig().setLocation("Loader").setContainer(loaderBannerContainer).setCallback(new TmeBannerCallback() {
            @Override
            public void onReady() {
                Log.v("Ads", "banner Loader loaded");
                loaderBannerReady = true;
            }

            @Override
            public void onError() {
                Log.v("Ads", "banner Loader error");
            }

            @Override
            public void onDone() {
                loaderBannerDone = true;
                openStoreWhenReady(false);
            }
        }));

        // Unlike the other two, the Store banner loads into a container from the layout and is
        // made visible as soon as it is ready.
        loadBanner(new TmeBannerConfig().setLocation("Store").setContainer(storeBannerContainer).setCallback(new TmeBannerCallback() {
            @Override
            public void onReady() {
                Log.v("Ads", "banner Store loaded");
                storeBannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                Log.v("Ads", "banner Store error");
            }

            @Override
            public void onDone() {
                storeBannerDone = true;
                openStoreWhenReady(false);
            }
        }));
    }

    /**
     * start the timer that auto-opens the store after a specified countdown, unless the store was already opened by other means
     * @param millis millis until the store will auto-open
     */
    protected void startAutoOpenTimer(long millis) {
        // No second countdown while one exists, and zero means nothing is left to wait for;
        // onResume relies on this when it passes a timeoutMillis of 0.
        if (autoOpenTimer != null || 0 == millis) {
            return;
        }
        timeoutMillis = millis;
        // Less than 500 ms left is not worth a countdown, so the store opens at once. Example:
        // paused with 300 ms left, onResume calls this with 300 and the store opens immediately,
        // skipping the ad-loaded checks.
        if (timeoutMillis > 500) {
            // Ticks every second only to record the remaining time for a later restart.
            autoOpenTimer = new CountDownTimer(timeoutMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeoutMillis = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    timeoutMillis = 0;
                    // Passes true so the ad flags are ignored and the store opens with whatever
                    // has loaded.
                    openStoreWhenReady(true);
                }
            };
            autoOpenTimer.start();
        } else {
            openStoreWhenReady(true);
        }
    }

    /**
     * Nulls the field as well as cancelling, so the next startAutoOpenTimer can build a fresh
     * countdown from the remaining timeoutMillis.
     */
    protected void cancelAutoOpenTimer() {
        if (autoOpenTimer != null) {
            autoOpenTimer.cancel();
            autoOpenTimer = null;
        }
    }

    /**
     * Counts as ready so a total interstitial failure does not block the store; the gate is
     * re-checked right away.
     */
    @Override
    protected void onAllInterstitialsLoadFailed() {
        super.onAllInterstitialsLoadFailed();

        interstitialReady = true;
        openStoreWhenReady(false);

        Log.v("Ads", "onAllInterstitialsLoadFailed");
    }

    /**
     * Marks the interstitial side as satisfied and re-checks the gate, which may now open the
     * store if all banners are done.
     */
    @Override
    protected void onInterstitialsReady() {
        super.onInterstitialsReady();

        interstitialReady = true;
        openStoreWhenReady(false);

        Log.v("Ads", "onInterstitialsReady");
    }

    /**
     * Opens the store at most once: a normal call waits for the interstitial flag and all three
     * banner done flags, while the timer's call with ignoreLoaded true skips those waits. Opening
     * means either showing the open-store interstitial and presenting items when it ends, or
     * presenting them directly.
     */
    protected void openStoreWhenReady(boolean ignoreLoaded) {
        if(!isActive()) {
            return;
        }

        if (interstitialShown) {
            return;
        }

        // On the normal path the countdown is stopped and the remainder zeroed, so onResume will
        // not start it again.
        if (!ignoreLoaded) {
            if (!interstitialReady || !mainBannerDone || !loaderBannerDone || !storeBannerDone) {
                return;
            }

            if (autoOpenTimer != null) {
                autoOpenTimer.cancel();
            }
            timeoutMillis = 0;
        }

        // Set before the interstitial is shown, so any callback arriving meanwhile returns at the
        // check above.
        interstitialShown = true;

        if (openStoreAd) {
            // The error and dismissed paths both route into onClosed, so the loader is hidden and
            // items presented however the ad ends.
            showInterstitial("open-store", new TmeInterstitialCallback() {
                @Override
                public void onShow() {
                    Log.v("Ads", "Interstitial open-store onShow");
                    super.onShow();
                }

                @Override
                public void onError() {
                    Log.v("Ads", "Interstitial open-store onError");
                    super.onError();
                    onClosed();
                }

                @Override
                public void onDismissed() {
                    Log.v("Ads", "Interstitial open-store onDismissed");
                    super.onDismissed();
                    onClosed();
                }

                @Override
                public void onClosed() {
                    Log.v("Ads", "Interstitial open-store onClosed");
                    // The activity may have finished while the ad was on screen; nothing is
                    // touched then.
                    if(!ThemeListActivity.this.isActive()) {
                        return;
                    }

                    // Error and dismissed end here too; a second call finds the loader gone.
                    if (!loadingDialog.isShowing()) {
                        return;
                    }
                    dismissSafely(loadingDialog);
                    presentCurrentItems();
                }
            });
        } else {
            // Without the ad, the loader is hidden and the current page is presented straight
            // away.
            dismissSafely(loadingDialog);
            presentCurrentItems();
        }
    }

    /**
     * Asks the cached fragment of the visible page to present its items. Every throwable is
     * swallowed, so if the settings have not arrived and the fragments list is still empty, the
     * lookup fails quietly and nothing is presented.
     */
    protected void presentCurrentItems() {
        try {
            int currentTab = viewPager.getCurrentItem();
            ThemeListFragment fragment = fragments.get(currentTab);
            if (fragment != null) {
                fragment.presentItems();
            }
        } catch (Throwable e) {}
    }

    /**
     * Initialize the toolbar
     *
     * @param menu MENU
     * @return BOOLEAN
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.theme_store, menu);

        // The settings action starts DetailedSettingsActivity in a new, cleared task, so this
        // activity's task does not stay beneath it.
        menu.findItem(R.id.action_settings).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UberAnalytics.getInstance().logActionEvent("Launcher Settings", "Open Launcher Settings", "From App");
                Intent intent = new Intent(ThemeListActivity.this, DetailedSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Leaves search mode and resets the navigator with showFragment(null, false) before
        // selecting the mine tab, so the tabs are on screen when it is selected.
        menu.findItem(R.id.action_mine).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchMode) {
                    exitSearch();
                }
                if (currentFragment != null) {
                    showFragment(null, false);
                }
                selectTab("mine");
            }
        });

        return true;
    }

    /**
     * Update the action bar title according to selected tab
     */
    void updateTitle() {
        // The title is the selected tab's label, or empty while there are no tabs yet.
        String title = "";
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            title = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString();
        }

        //set title
        setToolbarTitle(title);
    }

    /**
     * Resolves a tab position to its category list through tabNames and the loaded settings. It
     * gives null when settings or store data are missing or the position has no name, and builds
     * the two fixed mine categories anew on each call.
     */
    List<? extends ThemeCategory> getCategoryItems(int position) {
        // A missing name is switched on as "", which falls to default; switching on a null string
        // would throw.
        switch (tabNames.get(position) != null ? tabNames.get(position) : "") {
            case "themes":
                return settings != null && settings.storeData != null ? settings.storeData.themes : null;
            case "keyboards":
                return settings != null && settings.storeData != null ? settings.storeData.keyboards : null;
            case "wallpapers":
                return settings != null && settings.storeData != null ? settings.storeData.wallpapers : null;
            case "livewallpapers":
                return settings != null && settings.storeData != null ? settings.storeData.liveWallpapers : null;
            case "lockers":
                return settings != null && settings.storeData != null ? settings.storeData.lockers : null;
            case "mine":
                return Arrays.asList(
                        new ThemeCategory("themes", getString(R.string.themes), 1),
                        new ThemeCategory("lwp", getString(R.string.live_wallpapers), 2)
                );
            default:
                return null;
        }
    }

    /**
     * Gives the first category of the tab's list, or null when the list is missing or empty; for
     * mine it is the themes entry built first.
     */
    public ThemeCategory getCategory(int position) {
        List<? extends ThemeCategory> items = getCategoryItems(position);
        return items != null && items.size() > 0 ? items.get(0) : null;
    }

    /**
     * Setup tabs, will add tabs according to settings
     */
    void setupTabs() {
        // Without a store order no tabs are added, not even mine, so the pager later has zero
        // pages.
        if (settings.storeOrder == null) {
            return;
        }

        //get order from settings
        List<String> order = new ArrayList<>(settings.storeOrder);
        // Entries without a tab are left out, so each key below is the position of its tab.
        order.retainAll(Arrays.asList("themes", "keyboards", "wallpapers", "livewallpapers", "lockers"));

        //map tab positions to category names, mine is the last tab
        tabNames.clear();
        // Keys are tab positions and "mine" takes order.size(). For example, [themes,
        // wallpapers] maps 0 to themes, 1 to wallpapers and 2 to mine.
        for(int i = 0; i < order.size(); i++) {
            // After retainAll, every entry matches one branch, so every position below
            // order.size() gets a name.
            if("themes".equals(order.get(i)))
                tabNames.put(i, "themes");
            else if("keyboards".equals(order.get(i)))
                tabNames.put(i, "keyboards");
            else if("wallpapers".equals(order.get(i)))
                tabNames.put(i, "wallpapers");
            else if("livewallpapers".equals(order.get(i)))
                tabNames.put(i, "livewallpapers");
            else if("lockers".equals(order.get(i)))
                tabNames.put(i, "lockers");
        }
        // Mine always takes the position after the last store tab, matching the tab added last
        // below.
        tabNames.put(order.size(), "mine");

        //create tabs
        for (String orderEntry: order) {
            // Tabs are added in the same order as the names were mapped, so tab index i and
            // tabNames key i refer to the same category. A name repeated in storeOrder gives a
            // repeated tab, and selectTab then picks one of them.
            switch (orderEntry) {
                case "themes":
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.store_themes)).setIcon(R.drawable.tab_themes));
                    break;
                case "keyboards":
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.store_keyboards)).setIcon(R.drawable.tab_keyboards));
                    break;
                case "wallpapers":
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.store_wallpapers)).setIcon(R.drawable.tab_wallpapers));
                    break;
                case "livewallpapers":
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.store_live_wallpapers)).setIcon(R.drawable.tab_lwp));
                    break;
                case "lockers":
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.store_lockers)).setIcon(R.drawable.tab_lockers));
                    break;
            }
        }
        // Added last so its position equals order.size(), the key given to mine above.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mine)).setIcon(R.drawable.tab_mine));
    }

    /**
     * setup the pager with the tab layout, and link the tab layout with the pager, so when the tab is
     * changed, the active page is also changed
     */
    void setupPager() {
        //set the tabs first
        setupTabs();

        // Keeps the tab selection in step with swipes, scrolls the newly shown list to its top and
        // logs a screen view named after the tab.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    // Selecting the tab fires onTabSelected, whose posted check finds the pager
                    // already on this page, so no loop arises.
                    tab.select();

                    //scroll to top of theme list
                    if (fragments.size() > position) {
                        // Only a fragment the pager already created can be scrolled; a null slot
                        // is skipped.
                        ThemeListFragment fragment = fragments.get(position);
                        if (fragment != null)
                            fragment.scrollToTop();
                    }

                    // log event
                    String screenName = getTabName(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("screenName", screenName);
                    UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);
                }
            }
        };

        // Set the pageChangeListener to the viewPager
        viewPager.addOnPageChangeListener(pageChangeListener);

        //keep one page on each side in memory
        viewPager.setOffscreenPageLimit(1);

        //set the pager adapter
        viewPager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager(), this));

        //on tab clicked, just select the tab
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager move is posted so it runs after the tab layout finishes its own
                // selection; the position check avoids resetting the pager when the change came
                // from a swipe.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentTab = tabLayout.getSelectedTabPosition();
                        if (currentTab != viewPager.getCurrentItem()) {
                            viewPager.setCurrentItem(currentTab);
                        }
                    }
                });

                // Runs on each tab change so the toolbar always shows the selected tab's label.
                updateTitle();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //dispatch the event to listener, to refresh UI, select the current tab...
        pageChangeListener.onPageSelected(0);
        // Runs after the first page was dispatched, so the title comes from the selected first
        // tab.
        updateTitle();
    }

    /**
     * Null for a position with no name, such as before setupTabs ran; that null is what a new
     * ThemeListFragment receives as its name.
     */
    protected String getTabName(int pos) {
        return tabNames.get(pos);
    }

    /**
     * Load the custom settings, then set up the search suggestions and the tabs
     */
    void loadCustomSettings() {
        // A separate loading dialog covers the settings fetch and is dismissed at the end of the
        // settings callback.
        final com.android.launcher3.dramerio.dialog.LoadingDialog loading = com.android.launcher3.dramerio.dialog.LoadingDialog.showLoading(this, getString(R.string.loading));
        // The result is cast to TmeCustomSettings and then to CustomSettings, so the callback
        // assumes the settings object is of that subtype.
        getCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object result) {
                applySettings((TmeCustomSettings) result);
            }

            public void applySettings(TmeCustomSettings result) {
                settings = (CustomSettings) result;
                // Search defaults are seeded only when the search fragment exists: the first theme
                // category's items become the default results, and server suggestions replace the
                // built-in tags.
                if(searchResultFragment != null) {
                    if(settings != null && settings.storeData != null && settings.storeData.themes != null
                            && settings.storeData.themes.size() != 0) {
                        addSearchResults(settings.storeData.themes.get(0).list);
                    }
                    if(settings != null && settings.suggestions != null && settings.suggestions.size() != 0) {
                        replaceSuggestionTags(settings.suggestions);
                    }
                }

                // Must come before handleIntent, since selectTab needs both tabNames and the tabs
                // to find the requested position.
                setupPager();

                //start item selection
                handleIntent(getIntent());

                // The dismiss is guarded because the activity may already be gone; a failure is
                // only logged.
                try {
                    loading.dismiss();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);

        // Reads the new extras and selects their tab. The settings callback still reads
        // getIntent(), which this method does not replace.
        handleIntent(intent);
    }

    private void readIntentExtras(Intent intent) {
        // A null intent or missing extras leave every field as it was.
        if(intent == null) return;

        Bundle bundle = intent.getExtras();
        if(bundle == null) return;

        if(bundle.containsKey("open_tab")) {
            openTab = bundle.getString("open_tab", "themes");
        } else {
            openTab = "themes";
        }

        if(bundle.containsKey("PARAM_DEFAULT_ON_BACK_PRESS_BEHAVIOUR")) {
            defaultBackPress = bundle.getBoolean("PARAM_DEFAULT_ON_BACK_PRESS_BEHAVIOUR", false);
        }

        // Only the key's presence counts, not its value: the open-store ad is dropped and the gate
        // waits only on the three banners.
        if(bundle.containsKey("show_interstitial")) {
            openStoreAd = false;
            interstitialReady = true;
        }
    }

    /**
     * Read the intent extras and select the requested tab
     * @param intent INTENT
     */
    void handleIntent(Intent intent) {
        readIntentExtras(intent);
        selectTab(openTab);
    }

    /**
     * Select the specified tab
     * @param tabName TAB NAME
     */
    void selectTab(String tabName) {
        //now select the tab
        for(Map.Entry<Integer, String> entry: tabNames.entrySet()) {
            // Stops at the first entry with the wanted name; an unknown name selects nothing.
            if(!tabName.equals(entry.getValue())) continue;
            final int position = entry.getKey();
            // Guards against names mapped to positions whose tabs are not added yet.
            if(tabLayout.getTabCount() > position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) tab.select();
            }

            break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Stops the countdown while paused; timeoutMillis keeps the remainder for onResume.
        cancelAutoOpenTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // log event
        Bundle bundle = new Bundle();
        bundle.putString("screenName", getClass().getName());
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);

        ApplicationManager.getInstance().refreshLauncher(this);

        // Resets the navigator's current fragment each time the screen comes back.
        showFragment(null, false);

        // Resumes the fallback countdown with what was left. On the first resume the timer from
        // loadBanners already exists, so this call returns early.
        startAutoOpenTimer(timeoutMillis);

        // onResume runs repeatedly, so registration is guarded; it then lasts until onDestroy
        // unregisters.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onForceDestroy(ForceDestroyEvent event) {
        // Finishes only when ActivityUtils reports the activity alive, so a finishing or destroyed
        // instance is left alone.
        if(ActivityUtils.isAlive(this)) {
            // destroy
            finish();
        }
    }

    /**
     * Refresh the launcher state when the activity stops
     */
    @Override
    protected void onStop() {
        super.onStop();

        ApplicationManager.getInstance().refreshLauncher(this);
    }

    @Override
    public void onBackPressed() {
        // Checked in priority order: an open navigator fragment, then search mode, then default
        // behaviour when the extra asked for it or this app is the default launcher, and otherwise
        // the launcher activity is restarted with this class.
        if(currentFragment != null) {
            super.onBackPressed();
        } else if(searchMode) {
            exitSearch();
        } else if(defaultBackPress || ApplicationManager.getInstance().isDefaultLauncher()) {
            super.onBackPressed();
        } else {
            // end process
            ApplicationManager.getInstance().restartLauncherActivity(getClass());
        }
    }

    // search
    static protected class CrossPromoApp {
        @SerializedName("name")
        public String name;
        @SerializedName("index")
        public int index;
        /**
         * The JSON key "list" fills this field; these items become the rows of one result section.
         */
        @SerializedName("list")
        public ArrayList<StoreItem> apps;

        /**
         * Sorts sections by ascending index. Example: indexes 3 and 1 give 3 - 1 = 2, which is
         * positive, so the section with index 1 comes first.
         */
        public static class IndexComparator implements Comparator<CrossPromoApp> {
            @Override
            public int compare(CrossPromoApp lhs, CrossPromoApp rhs) {
                return lhs.index - rhs.index;
            }
        }

        /**
         * The path starts with a slash, so Retrofit resolves it against the host root of the base
         * URL; the query text goes in the q parameter.
         */
        public interface SearchService {
            @GET("/searchCrossPromoApps")
            Call<List<CrossPromoApp>> searchApps(@Query("q") String query);
        }
    }

    /**
     * True between enterSearch and exitSearch; debounce and network callbacks check it and drop
     * their work once search is closed.
     */
    boolean searchMode;
    ExtendedEditText searchEditText;
    LinearLayout searchTagContainer;
    View searchBackButton;
    View searchButton;
    View searchContainer;
    View searchTagsContainer;
    View searchResultContainer;
    View searchHint;
    ThemeSearchResultFragment searchResultFragment;
    CountDownTimer searchDebounceTimer;
    /**
     * Raised for each request sent; a reply carrying an older id is ignored, so only the latest
     * query's result is shown.
     */
    int searchRequestId;
    /**
     * The last query sent. performSearch skips a repeat of it, and enterSearch and exitSearch
     * reset it so the same text can be searched again later.
     */
    String searchQuery = "";
    /**
     * Items from the settings, shown when search is entered before any query.
     */
    List<CompositeAdapter.CompositeItem> searchResults = new ArrayList<>();
    /**
     * Four placeholder rows first, then the same settings items as searchResults; showNotFound
     * rewrites the third placeholder.
     */
    List<CompositeAdapter.CompositeItem> defaultItems = new ArrayList<>();
    private void initSearchViews() {
        // The placeholder rows must come first so that index 2 in showNotFound lands on a
        // placeholder rather than a store item.
        defaultItems.add(new CompositeAdapter.CompositeItem("", 15f, null));
        defaultItems.add(new CompositeAdapter.CompositeItem("", 15f, null));
        defaultItems.add(new CompositeAdapter.CompositeItem("", 15f, null));
        defaultItems.add(new CompositeAdapter.CompositeItem("", 15f, null));

        searchEditText   = findViewById(R.id.search_edit_text);
        searchTagContainer = findViewById(R.id.search_tag);
        searchBackButton = findViewById(R.id.search_back);
        searchButton = findViewById(R.id.search_button);
        searchContainer = findViewById(R.id.search_container);
        searchTagsContainer = findViewById(R.id.search_tags_container);
        searchResultContainer = findViewById(R.id.search_result_container);
        searchHint = findViewById(R.id.search_hint);
        // the edit text stays hidden until search is opened
        searchEditText.setVisibility(View.INVISIBLE);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String query = s.toString();
                // Any edit, including setText from a tag click, clears the tag highlight first;
                // the tag click sets its highlight again afterwards.
                selectSuggestionTag(-1);
                // Fewer than 3 characters cancels any pending search instead of starting one.
                if(query.length() >= 3) {
                    if (searchDebounceTimer != null) {
                        searchDebounceTimer.cancel();
                    }
                    // One-shot one-second debounce restarted on each edit. Example: typing "neo"
                    // and then "neon" within a second sends only "neon".
                    searchDebounceTimer = new CountDownTimer(1000, 1000) {
                        @Override
                        public void onFinish() {
                            if(!isActivityAlive(ThemeListActivity.this)) {
                                return;
                            }

                            if(!searchMode) {
                                return;
                            }
                            // If a tag click already searched this text, performSearch finds the
                            // same query and returns.
                            performSearch(query);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                    };
                    searchDebounceTimer.start();
                } else {
                    if (searchDebounceTimer != null) {
                        searchDebounceTimer.cancel();
                        searchDebounceTimer = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action searches at once, even below 3 characters; it
                // returns false so the default action handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = v.getText().toString();
                    performSearch(query);
                    hideKeyboard(ThemeListActivity.this);
                    return false;
                }
                return false;
            }
        });

        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!searchMode) {
                    enterSearch();
                }
            }
        });

        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchMode) {
                    exitSearch();
                }
            }
        });

        // Initial state: results and tags hidden and the back button invisible, until enterSearch
        // shows them.
        searchResultContainer.setVisibility(View.INVISIBLE);
        searchTagsContainer.setVisibility(View.GONE);
        searchBackButton.setVisibility(View.INVISIBLE);
        // The results fragment is added once here and then reused for every search state.
        searchResultFragment = new ThemeSearchResultFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.search_result_container, searchResultFragment);
        transaction.commit();

        populateSuggestionTags();
    }

    void enterSearch() {
        searchMode = true;
        searchQuery = "";
        searchEditText.setVisibility(View.VISIBLE);
        // The keyboard request is posted 20 ms later on the main looper, after this method has
        // made the edit text visible.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(searchEditText);
            }
        }, 20);

        searchHint.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        searchBackButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchTagsContainer.setVisibility(View.VISIBLE);
        searchResultContainer.setVisibility(View.VISIBLE);
        // Entering search always shows the settings defaults, not the last query's results.
        searchResultFragment.setState(ThemeSearchResultFragment.State.DISPLAY_RESULTS, searchResults);
    }

    void exitSearch() {
        searchMode = false;
        searchQuery = "";

        searchHint.setVisibility(View.VISIBLE);
        // Clearing the text runs the watcher with an empty query, which cancels any pending
        // debounce.
        searchEditText.setText("");
        searchEditText.setVisibility(View.INVISIBLE);
        searchBackButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        searchTagsContainer.setVisibility(View.GONE);
        searchResultContainer.setVisibility(View.INVISIBLE);
        hideKeyboard(this);
    }

    void performSearch(String query) {
        // A repeat of the last query is skipped, so no duplicate request or analytics event is
        // sent.
        if(searchQuery.equals(query)) {
            return;
        }
        searchQuery = query;

        Bundle bundle = new Bundle();
        bundle.putString("q", query);
        UberAnalytics.getInstance().logEvent(7, "SearchStoreItem", bundle, null);

        searchResultFragment.setState(ThemeSearchResultFragment.State.SEARCHING);
        searchRequestId++;
        final int requestId = searchRequestId;

        // Cancelled so a debounce armed for this same text cannot fire a second request.
        if(searchDebounceTimer != null) {
            searchDebounceTimer.cancel();
            searchDebounceTimer = null;
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        new OkHttpClient.Builder().addInterceptor(logging).build();

        // The base URL can be overridden through a JVM system property; otherwise the default
        // given here is used.
        final String baseUrl = System.getProperty("promo-search.example", "https://promo-search.example/");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        CrossPromoApp.SearchService service = retrofit.create(CrossPromoApp.SearchService.class);
        // The three checks in both callbacks drop replies for a finished activity, a closed search
        // or a superseded query.
        service.searchApps(query).enqueue(new Callback<List<CrossPromoApp>>() {
            @Override
            public void onResponse(Call<List<CrossPromoApp>> call, Response<List<CrossPromoApp>> response) {
                if(!isActivityAlive(ThemeListActivity.this)) {
                    return;
                }

                if(!searchMode) {
                    return;
                }

                if(requestId != searchRequestId) {
                    return;
                }

                // A missing or empty body is shown as not found, the same as a network failure.
                List<CrossPromoApp> crossPromoApps = (response != null && response.body() != null) ? response.body() : null;

                if(crossPromoApps == null || crossPromoApps.size() == 0) {
                    showNotFound(query);
                    return;
                }

                showSearchResults(crossPromoApps);
            }

            @Override
            public void onFailure(Call<List<CrossPromoApp>> call, Throwable t) {
                if(!isActivityAlive(ThemeListActivity.this)) {
                    return;
                }

                if(!searchMode) {
                    return;
                }

                if(requestId != searchRequestId) {
                    return;
                }

                showNotFound(query);
            }
        });
    }

    /**
     * Adds a header row named after the section, then one row per store item; an empty or null
     * section adds nothing, header included.
     */
    void addSection(List<CompositeAdapter.CompositeItem> items, List<StoreItem> storeItems, String name) {
        if(storeItems == null || storeItems.size() == 0) {
            return;
        }

        items.add(new CompositeAdapter.CompositeItem(name, null, null));
        for(StoreItem storeItem : storeItems) {
            items.add(new CompositeAdapter.CompositeItem(storeItem));
        }
    }

    /**
     * The same row objects go into both lists, so the settings items appear in the default results
     * and after the not-found placeholders.
     */
    void addSearchResults(ArrayList<StoreItem> storeItems) {
        if(storeItems == null || storeItems.size() == 0) {
            return;
        }

        for(StoreItem storeItem : storeItems) {
            CompositeAdapter.CompositeItem ci = new CompositeAdapter.CompositeItem(storeItem);
            searchResults.add(ci);
            defaultItems.add(ci);
        }
    }

    /**
     * Sorting changes the given list in place. If every section is empty, an empty list is
     * displayed rather than the not-found message.
     */
    void showSearchResults(List<CrossPromoApp> crossPromoApps) {
        ArrayList<CompositeAdapter.CompositeItem> items = new ArrayList<>();

        // sort by index
        Collections.sort(crossPromoApps, new CrossPromoApp.IndexComparator());

        for(CrossPromoApp crossPromoApp : crossPromoApps) {
            addSection(items, crossPromoApp.apps, crossPromoApp.name);
        }

        searchResultFragment.setState(ThemeSearchResultFragment.State.DISPLAY_RESULTS, items);
    }

    void showNotFound(String query) {
        // Only the third placeholder gets the message with the query filled in; the others keep
        // their empty text, and the settings items follow them.
        defaultItems.get(2).update(getString(R.string.search_not_found_message, query), 15f, Gravity.CENTER);
        searchResultFragment.setState(ThemeSearchResultFragment.State.DISPLAY_RESULTS, defaultItems);
    }

    void populateSuggestionTags() {
        // Tags already present, such as server suggestions, are kept and the built-in list is
        // skipped.
        if(this.searchTagContainer.getChildCount() != 0) {
            return;
        }

        String tags[] = new String[] {
                "Love",
                "Neon",
                "Blue",
                "Butterfly",
                "Emoji",
                "Gold",
                "Glitter",
                "Pink",
                "3D",
                "Heart",
                "Glow",
                "Water",
                "Led",
                "Red",
                "Skull",
                "Flower",
                "Black",
                "Fire",
                "Cute",
                "Electric",
                "Smoke",
                "Color",
                "White",
                "Rainbow",
                "Unicorn",
                "Green",
        };

        // Indexes count from 0 on an empty container, as addSuggestionTag requires.
        int index = 0;
        for(String tag : tags) {
            addSuggestionTag(index, tag);
            index++;
        }
    }

    void replaceSuggestionTags(List<String> tags) {
        // Emptying the container first keeps each index equal to its child position.
        this.searchTagContainer.removeAllViews();

        int index = 0;
        for(String tag : tags) {
            addSuggestionTag(index, tag);
            index++;
        }
    }

    void addSuggestionTag(final int index, final String tag) {
        // Inflating with the container as root appends the tag; getChildAt(index) then finds it
        // only if index equals the child count before this call.
        LayoutInflater.from(this).inflate(R.layout.search_tag, searchTagContainer);
        ViewGroup vgTag = (ViewGroup) searchTagContainer.getChildAt(index);
        TextView textView = vgTag.findViewById(R.id.text);
        View clickView = vgTag.findViewById(R.id.image);
        textView.setText(tag);
        // Order matters: setText fires the watcher, which clears highlights and arms the debounce;
        // performSearch then cancels that debounce; the tag's highlight is set last.
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText(tag);
                searchEditText.setSelection(tag.length());
                performSearch(tag);
                selectSuggestionTag(index);
                hideKeyboard(ThemeListActivity.this);
            }
        });
    }

    /**
     * An index of -1, as the watcher passes, clears every highlight.
     */
    void selectSuggestionTag(int index) {
        int count = searchTagContainer.getChildCount();
        for(int i = 0; i < count; i++) {
            searchTagContainer.getChildAt(i).setSelected(index == i);
        }
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // remove focus from edit text
            View focusedView = activity.getCurrentFocus();
            // With no focused view, a detached view stands in so the hide call still has a view to
            // take a window token from.
            if(focusedView == null) {
                focusedView = new View(activity);
            }
            if(inputManager != null) {
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                        0);
            }
        } catch (Throwable e) {}
    }

    public void showKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT requests the keyboard as an implicit request rather than a forced one.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    protected static boolean isActivityAlive(Activity a) {
        if (a == null) {
            return false;
        }
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (a.isFinishing() || a.isDestroyed()) {
                return false;
            }
        } else {
            if (a.isFinishing()) {
                return false;
            }
        }
        return true;
    }
}
