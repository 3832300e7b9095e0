/*
 * Opens one store detail screen, wallpaper details or theme previews, chosen by the is_wallpaper
 * extra. The needed extras are copied into a new arguments bundle, with defaults for absent keys,
 * and the fragment is shown without a back stack entry. The activity finishes when there are no
 * extras at all, or when showing leaves no current fragment.
 */
package com.selteno.launcher.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selteno.launcher.R;
import com.selteno.launcher.fragments.screenfragment.ThemePreviewsScreenFragment;
import com.selteno.launcher.fragments.screenfragment.WallpaperDetailsScreenFragment;
import com.selteno.launcher.model.CustomSettings;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.genericthemelibrary.views.NavigableFragment;

public class CustomStoreDetailActivity extends FragmentNavigator
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_store_detail);

        Bundle extras = getIntent().getExtras();

        // Any throwable while reading extras or showing the screen is swallowed; if nothing was
        // shown by then, the activity stays open with just its layout.
        if (extras != null)
        {
            try
            {
                boolean isWallpaper = extras.getBoolean(
                    "is_wallpaper", false);

                if (isWallpaper)
                {
                    String theme = extras.getString(
                        "KEY_THEME", "");
                    String funnel = extras.getString(
                        "KEY_FUNNEL", "");
                    int positionInAdapter = extras.getInt(
                        "KEY_POSITION_IN_ADAPTER", 0);
                    // An absent KEY_MAX_ITEMS is passed on as Integer.MAX_VALUE.
                    int maxItems = extras.getInt(
                        "KEY_MAX_ITEMS", Integer.MAX_VALUE);

                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_THEME", theme);
                    bundle.putString("KEY_FUNNEL", String.valueOf(funnel));
                    bundle.putInt("KEY_POSITION_IN_ADAPTER", positionInAdapter);
                    bundle.putInt("KEY_MAX_ITEMS", maxItems);

                    WallpaperDetailsScreenFragment wallpaperDetailsScreenFragment =
                        new WallpaperDetailsScreenFragment();
                    wallpaperDetailsScreenFragment.setArguments(bundle);
                    showFragment(wallpaperDetailsScreenFragment, false);
                }
                else
                {
                    String funnel = extras.getString(
                        "funnel", "");
                    // start_theme defaults to null, unlike the other strings, which default to
                    // empty.
                    String startTheme = extras.getString(
                        "start_theme", null);
                    int positionInAdapter = extras.getInt(
                        "start_position",
                        0);

                    String category = extras.getString(
                        "category", "");
                    int positionBias = extras.getInt(
                        "position_bias", 0);
                    // An absent max_size is passed on as -1.
                    int maxItems = extras.getInt(
                        "max_size", -1);

                    // Category.from maps the name to a store category; a null result is sent on as
                    // themes.
                    CustomSettings.StoreData.Category categoryEnum =
                        CustomSettings.StoreData.Category.from(category);

                    Bundle bundle = new Bundle();
                    bundle.putString("funnel", funnel);
                    bundle.putString("start_theme", startTheme);
                    bundle.putInt("start_position", positionInAdapter);
                    bundle.putString("category", categoryEnum == null ? CustomSettings.StoreData.Category.themes.toString()
                        : categoryEnum.toString());
                    bundle.putInt("position_bias", positionBias);
                    bundle.putInt("max_size", maxItems);

                    ThemePreviewsScreenFragment themePreviewsScreenFragment =
                        new ThemePreviewsScreenFragment();
                    themePreviewsScreenFragment.setArguments(bundle);
                    showFragment(themePreviewsScreenFragment, false);
                }
            }
            catch (Throwable t)
            {
                //ignore
            }
        }
        else
        {
            // With no extras there is nothing to show, so finish is posted to the main thread 100
            // ms later instead of being called inside onCreate.
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                }, 100);
        }
    }

    @Override
    public void showFragment(
        NavigableFragment customFragment, boolean addToBackStack)
    {
        super.showFragment(customFragment, addToBackStack);

        // currentFragment comes from FragmentNavigator; if it is still null after the call, the
        // activity closes instead of staying empty.
        if (currentFragment == null)
        {
            finish();
        }
    }
}
