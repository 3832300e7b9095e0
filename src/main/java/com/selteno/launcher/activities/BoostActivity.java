/*
 * Hosts the cleaner screens above an ad banner. onCreate pushes the main cleaner fragment, then
 * pushes one more screen on top for the first true flag among EXTRA_BOOST, EXTRA_SCAN,
 * EXTRA_EXTEND and EXTRA_COOL, checked in that order, so back returns to the cleaner before the
 * activity closes. Every fragment change and back press first pins the fragment container above
 * the banner. From its first resume until it is destroyed, the activity stays registered on the
 * default EventBus so that a ForceDestroyEvent can close it.
 */
package com.selteno.launcher.activities;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.fragments.CleanerExtendFragment;
import com.selteno.launcher.cleaner.fragments.CleanerFragment;
import com.selteno.launcher.cleaner.fragments.FolderScanFragment;
import com.selteno.launcher.fragments.screenfragment.BoostScreenFragment;
import com.selteno.launcher.fragments.screenfragment.CoolScreenFragment;
import com.selteno.launcher.utilities.AppUtils;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.genericthemelibrary.views.NavigableFragment;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.evvario.ActivityUtils;
import com.evvario.ForceDestroyEvent;

public class BoostActivity extends FragmentNavigator
{
    /**
     * Banner container from the layout; positionAboveBanner reads its id, so it is assigned before
     * any fragment is shown.
     */
    private ViewGroup adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);

        adBanner = findViewById(R.id.ad_banner);

        // add the main cleaner fragment.
        showFragment(new CleanerFragment(), true);

        if (getIntent() != null)
        {
            boolean shouldBoost = getIntent().getBooleanExtra("EXTRA_BOOST", false);
            boolean shouldScan = getIntent().getBooleanExtra("EXTRA_SCAN", false);
            boolean shouldExtend = getIntent().getBooleanExtra("EXTRA_EXTEND", false);
            boolean shouldCool = getIntent().getBooleanExtra("EXTRA_COOL", false);

            if (shouldBoost)
            {
                showFragment(new BoostScreenFragment(), true);
            }
            else if (shouldScan)
            {
                // The scan screen opens here only if storage permission is already held; otherwise
                // it can still open later from onRequestPermissionsResult.
                if (AppUtils.checkStoragePermission(this))
                {
                    showFragment(new FolderScanFragment(), true);
                }
            }
            else if (shouldExtend)
            {
                showFragment(new CleanerExtendFragment(), true);
            }
            else if (shouldCool)
            {
                showFragment(new CoolScreenFragment(), true);
            }
        }

        if (adBanner != null)
        {
            // The banner loads only when the layout provides the container; both callbacks only
            // log the outcome.
            loadBanner(new TmeBannerConfig().setContainer(adBanner)
                .setLocation("BatteryBooster")
                    .setCallback(new TmeBannerCallback()
                {
                    @Override
                    public void onReady()
                    {
                        Log.v("Ads", "banner BatteryBooster loaded");
                    }

                    @Override
                    public void onError()
                    {
                        Log.v("Ads", "banner BatteryBooster error");
                    }
                }));
        }

        AppUtils.startCleanerService(this);
    }

    @Override
    public void showFragment(
        NavigableFragment fragment, boolean addToBackStack)
    {
        // Re-applies the ABOVE rule before each new screen so the fragment area sits above the
        // banner.
        positionAboveBanner();
        super.showFragment(fragment, addToBackStack);
    }

    @Override
    protected void tmeOnCreate(boolean firstStart)
    {
        // Always reports a first start to the superclass, whatever value is passed in.
        super.tmeOnCreate(true);
    }

    @Override
    public void onBackPressed()
    {
        positionAboveBanner();

        // A false result means only the cleaner entry is left, so back closes the activity. For
        // example, after EXTRA_COOL both fragments are added with addToBackStack true, so the
        // first back pops to the cleaner and the second finishes.
        if (!popFragment())
        {
            finish();
        }
    }

    /**
     * Pops only while more than one entry is on the back stack, so back never removes the bottom
     * cleaner screen. A throwable from the fragment manager is also reported as true, so the
     * activity stays open in that case.
     */
    public boolean popFragment()
    {
        boolean isPopFragment = false;

        try
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            {
                getSupportFragmentManager().popBackStack();
                isPopFragment = true;
            }
        }
        catch (Throwable e)
        {
            isPopFragment = true;
        }

        return isPopFragment;
    }

    private void positionAboveBanner()
    {
        int bannerId = getAdBanner().getId();
        // The cast requires the fragment container to sit inside a RelativeLayout; addRule sets
        // the same ABOVE anchor each time, so calling it on every navigation keeps a single rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, bannerId);
        fragmentContainer.setLayoutParams(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[],
        int[] grantResults)
    {
        // Only request 101 reopens the scan. A grant of the first permission is enough.
        if (requestCode == 101)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                showFragment(new FolderScanFragment(), true);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onResume so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onForceDestroy(ForceDestroyEvent event)
    {
        // Finishes only when ActivityUtils reports the activity alive, so the event is ignored
        // otherwise.
        if (ActivityUtils.isAlive(this))
            finish();
    }

    public ViewGroup getAdBanner()
    {
        return adBanner;
    }

    /**
     * Skips the superclass call, so no fragment or view state goes into outState and onCreate
     * rebuilds the screens from the intent.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState)
    {
        // intentionally does not save any state
    }
}
