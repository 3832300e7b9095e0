/*
 * Shows the wallpapers of one category, passed as JSON in the intent, in a ThemeListFragment whose
 * refreshes this activity triggers. It refreshes the list once the custom settings arrive, again
 * on start if nothing has loaded yet, and after each pause in typing in the toolbar search view.
 * search() stores the query, and getThemeCategory reads it. A category with id 0 skips the
 * automatic refreshes and opens with the search box already expanded. The activity registers on
 * the default EventBus at its first resume, and a ForceDestroyEvent finishes it.
 */
package com.selteno.launcher.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.android.launcher3.dramerio.model.StoreItem;
import com.selteno.launcher.R;
import com.selteno.launcher.fragments.store.ThemeListFragment;
import com.selteno.launcher.model.CustomSettings;
import com.selteno.launcher.model.ThemeCategory;
import com.selteno.launcher.model.WallpaperCategory;
import com.evvario.ActivityUtils;
import com.evvario.ForceDestroyEvent;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import util.log.Logger;

public class WallpaperListActivity extends FragmentNavigator {

    ThemeListFragment themeListFragment;

    WallpaperCategory category;

    Toolbar toolbar;
    SearchView searchView;

    CountDownTimer loadTimer;

    /**
     * Defaults to the wallpaper list unless the intent's content_type extra overrides it.
     */
    int contentType = ThemeListFragment.TYPE_WALLPAPER_LIST;
    private String funnel;
    private int positionInAdapter = -1;
    /**
     * The text in the search box; the list keeps the wallpapers whose name holds it.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_list);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Debounces loading. Each query change restarts the 800 ms countdown. On finish, if the
        // fragment is still loading it waits another 800 ms; otherwise it reloads the category
        // with the query. onTick is deliberately empty.
        loadTimer = new CountDownTimer(800, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Example: typing "b", "bl" and "blu" 300 ms apart restarts the count each time,
                // so one refresh runs 800 ms after "blu".
                if (!isFinishing()) {
                    if (themeListFragment.isLoading())
                        loadTimer.start();
                    else
                        themeListFragment.onRefresh();
                }
            }
        };

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A missing or empty "theme" extra, or JSON that fails to parse (only its message is
            // logged), leaves category null; the check below then puts in an empty
            // WallpaperCategory so later code can read its fields.
            String categoryJson = b.getString("theme");
            if (categoryJson != null && categoryJson.length() > 0) {
                try {
                    category = WallpaperCategory.fromJSON(categoryJson, WallpaperCategory.class);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            if (b.containsKey("content_type"))
                contentType = b.getInt("content_type");
            if (b.containsKey("KEY_FUNNEL"))
                funnel = b.getString("KEY_FUNNEL", "");
            if (b.containsKey("KEY_POSITION_IN_ADAPTER"))
                positionInAdapter = b.getInt("KEY_POSITION_IN_ADAPTER", -1);
        }
        if (category == null)
            category = new WallpaperCategory();


        // The fragment is built from the intent's content type and funnel and placed under the tag
        // "fragment".
        themeListFragment = ThemeListFragment.newInstance(contentType, funnel);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, themeListFragment, "fragment").commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle(category.name);

        // The list is filled once the catalogue has arrived.
        getCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object result) {
                // The callback can arrive after the activity has started finishing, and then
                // nothing is done; category id 0 also skips the refresh.
                if (!isFinishing() && category.id != 0) {
                    themeListFragment.onRefresh();
                }
            }
        });
    }

    /**
     * The catalogue's wallpaper category named like the intent's category, or with a query a copy
     * of it holding the wallpapers whose name contains the query, ignoring case; null until the
     * settings have arrived or when none has that name.
     */
    public ThemeCategory getThemeCategory() {
        TmeCustomSettings settings = getCustomSettings();
        if (settings instanceof CustomSettings && ((CustomSettings) settings).storeData != null
                && ((CustomSettings) settings).storeData.wallpapers != null) {
            // Categories are matched by name, not by id, and the first match wins; null entries
            // and null names are skipped.
            for (ThemeCategory wallpapers : ((CustomSettings) settings).storeData.wallpapers) {
                if (wallpapers != null && wallpapers.name != null && wallpapers.name.equals(category.name)) {
                    // Without a query, or when the category has no list, the catalogue's own
                    // object is returned, not a copy.
                    if (query.isEmpty() || wallpapers.list == null) {
                        return wallpapers;
                    }
                    ThemeCategory found = new ThemeCategory(wallpapers.key, wallpapers.name, wallpapers.type);
                    found.list = new ArrayList<>();
                    for (StoreItem wallpaper : wallpapers.list) {
                        // Both sides are lowercased, so the query "SEA" keeps a wallpaper named
                        // "Deep sea". Items with a null name are dropped, and the catalogue order
                        // is kept.
                        if (wallpaper.name != null && wallpaper.name.toLowerCase().contains(query.toLowerCase())) {
                            found.list.add(wallpaper);
                        }
                    }
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshes only while the fragment reports no data, so coming back to the screen does not
        // reload a list that is already filled.
        if (category.id != 0 && !themeListFragment.dataLoaded) {
            themeListFragment.onRefresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When the search view is expanded, the home arrow first collapses it; with id 0 the
            // arrow always goes back, because that case opens the search expanded. searchView is
            // set only once the options menu has been created.
            if (!searchView.isIconified() && category.id != 0)
                searchView.onActionViewCollapsed();
            else
                onBackPressed();
        }
        // Returns true for every item, whether or not it is home.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        //noinspection deprecation
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search configuration comes from this activity's searchable info.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                searchView.clearFocus();
                // Returning false keeps the SearchView's default submit handling; clearFocus first
                // takes focus off the box.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke goes through search(), so the debounce, not this listener,
                // decides when the list reloads.
                search(newText);
                return false;
            }
        });

        if(category.id == 0) {
            searchView.onActionViewExpanded();
        }

        return true;
    }

    void search(String queryString) {
        query = queryString;
        // Cancelling before start restarts the 800 ms countdown from the beginning, instead of
        // letting an earlier countdown finish.
        loadTimer.cancel();
        loadTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //log the impression
        Bundle bundle = new Bundle();
        bundle.putString("screenName", this.getClass().getName());
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);


        // onResume runs each time the activity returns to the foreground, and the default EventBus
        // throws if the same object is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration lasts from the first resume until destruction, so a ForceDestroyEvent also
        // reaches a paused or stopped activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onForceDestroy(final ForceDestroyEvent event) {
        // Finishes only while ActivityUtils reports the activity as alive.
        if(ActivityUtils.isAlive(this)){
            this.finish();
        }
    }

    @Override
    protected void onStop() {
        // Stops a pending countdown so that no refresh fires while the activity is not visible.
        loadTimer.cancel();
        super.onStop();
    }
}
