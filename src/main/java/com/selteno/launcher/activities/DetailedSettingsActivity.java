package com.selteno.launcher.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.fragments.detailed_settings.DetailedSettingsAboutFragment;
import com.selteno.launcher.fragments.detailed_settings.DetailedSettingsLauncherFragment;
import com.selteno.launcher.fragments.detailed_settings.DetailedSettingsMainFragment;
import com.selteno.launcher.fragments.detailed_settings.DetailedSettingsRequireExternalApp;
import com.selteno.launcher.fragments.detailed_settings.appnext.DetailedSettingsWidgetAllApps;
import com.selteno.launcher.fragments.detailed_settings.appnext.DetailedSettingsWidgetGeneralFragment;
import com.selteno.launcher.fragments.detailed_settings.hidden_apps.DetailedSettingsHiddenAppsGeneralFragment;
import com.selteno.launcher.fragments.detailed_settings.hidden_apps.DetailedSettingsHiddenAppsHowToFragment;
import com.selteno.launcher.fragments.detailed_settings.hidden_apps.DetailedSettingsHiddenAppsSelectionFragment;
import com.selteno.launcher.fragments.detailed_settings.privacy_policy.DetailedSettingsDataPrivacyFragment;
import com.evvario.ActivityUtils;
import com.evvario.ForceDestroyEvent;
import com.dramerio.gummybutton.GummyButton;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
 * This activity handle everything inside the launcher settings through the
 * use of fragments.
 * */
public class DetailedSettingsActivity extends TmeAppCompatActivity

        implements DetailedSettingsMainFragment.OnFragmentInteractionListener,
        DetailedSettingsWidgetGeneralFragment.OnFragmentInteractionListener,
        DetailedSettingsHiddenAppsGeneralFragment.OnFragmentInteractionListener,
        DetailedSettingsHiddenAppsSelectionFragment.OnFragmentInteractionListener {

    // the toolbar
    Toolbar toolbar;

    // the toolbar category title
    TextView categoryTitleView;

    /**
     * Order matters here. The GDPR check runs after setContentView. The main fragment is shown
     * before the intent's fragment so it sits at the bottom of the back stack, which
     * popBackStackIfPossible relies on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // set the interface
        setContentView(R.layout.activity_detailed_settings);

        // When the GDPR screen is started, this activity finishes at once and nothing below runs.
        // A finish from onCreate also skips onResume.
        if (ApplicationManager.startGdprActivity(this)) {
            finish();
            return;
        }

        // retrieve custom settings
        getCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object result) {

                applyCustomSettings((TmeCustomSettings) result);
            }

            public void applyCustomSettings(TmeCustomSettings customSettings) {
            }
        });

        // set the toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // make back button animated
        GummyButton backButton = findViewById(R.id.detailed_setting_back_button);

        // The on-screen back button follows the same path as the system back key.
        backButton.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent ev) {

                navigateBack();
            }
        });

        // get the title view
        categoryTitleView = findViewById(R.id.detailed_setting_category_title);

        // If "fragment_to_load" names the hidden-apps general fragment, the back stack ends with
        // two entries. The first back returns to the main fragment and a second back finishes the
        // activity.
        showFragmentByClass(DetailedSettingsMainFragment.class);
        loadFragmentFromIntent(getIntent());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    //<editor-fold desc="Interface Callbacks">
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Every item is reported as handled, not only home.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
    //</editor-fold>


    //<editor-fold desc="Overriden Functions">
    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);

        // categoryTitleView must be assigned before any setTitle call; onCreate does this before
        // the first fragment is shown.
        categoryTitleView.setText(title);
    }

    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    @Override
    protected void onResume() {

        super.onResume();

        // The launcher is refreshed on both resume and stop, so settings changed here reach it
        // whether the screen is returned to or left.
        ApplicationManager.getInstance().refreshLauncher(this);

        // onResume runs many times, and EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }

    /*
     * Release all resources
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering only here means a ForceDestroyEvent still reaches this activity while it
        // is stopped.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onForceDestroy(ForceDestroyEvent event) {

        if (ActivityUtils.isAlive(this)) {
            finish();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        ApplicationManager.getInstance().refreshLauncher(this);
    }

    //</editor-fold>

    //<editor-fold desc="Fragment Callbacks">
    @Override
    public void onLauncherSettingsClicked() {

        showFragmentByClass(DetailedSettingsLauncherFragment.class);
    }

    @Override
    public void onLockerSettingsClicked() {

        // Locker and app-locker both lead to the same fragment.
        showFragmentByClass(DetailedSettingsRequireExternalApp.class);
    }

    @Override
    public void onAppLockerSettingsClicked() {

        showFragmentByClass(DetailedSettingsRequireExternalApp.class);
    }

    @Override
    public void onWeatherSettingsClicked() {

        showFragmentByClass(DetailedSettingsWidgetGeneralFragment.class);
    }

    @Override
    public void onHiddenAppsSettingsClicked() {

        showFragmentByClass(DetailedSettingsHiddenAppsGeneralFragment.class);
    }

    @Override
    public void onHiddenAppsSelectionClicked() {

        showFragmentByClass(DetailedSettingsHiddenAppsSelectionFragment.class);
    }

    @Override
    public void onHiddenAppsTutorialClicked() {

        showFragmentByClass(DetailedSettingsHiddenAppsHowToFragment.class);
    }

    @Override
    public void onAllAppsClicked() {

        showFragmentByClass(DetailedSettingsWidgetAllApps.class);
    }

    @Override
    public void onDataPrivacyClicked() {

        showFragmentByClass(DetailedSettingsDataPrivacyFragment.class);
    }

    /*
     * Triggered when we hit cancel on hidden apps.
     * If the hidden apps general fragment is in the back stack,
     * we navigate back to that fragment, otherwise we go back.
     * */
    @Override
    public void onHiddenAppsSelectionCanceledPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                DetailedSettingsHiddenAppsGeneralFragment.class.getName());

        if (fragment != null) {
            popFragmentBackStack(DetailedSettingsHiddenAppsGeneralFragment.class);
        } else {
            navigateBack();
        }
    }

    @Override
    public void onAboutClicked() {

        showFragmentByClass(DetailedSettingsAboutFragment.class);

    }

    //</editor-fold>

    //<editor-fold desc="Fragment Navigation">
    /*
     * Tries to close any fragment on top of the current one.
     * If there are no fragments, we exit this activity.
     * */
    public void navigateBack() {

        onBackPressed();
    }

    /*
     * Since the main fragment is the one loaded by default,
     * it must also be where we exit this activity.
     * */
    @Override
    public void onBackPressed() {

        // With only the main fragment left, back leaves the activity instead of emptying the
        // container.
        if (!popBackStackIfPossible()) {
            finish();
        }
    }

    /*
     * Pops the last added fragment from the backstack,
     * so that it always returns to the prev added one.
     * */
    private boolean popBackStackIfPossible() {

        // if there are more than 1 fragment, which
        // we will later assume is the main one,
        // then we can pop the one on top.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // A count of 1 means only the main fragment remains. It is never taken off; the
            // activity finishes instead.
            getSupportFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    //</editor-fold>

    /*
         * Creates a new fragment based on the type
         * and if successful it displays it.
         * */
    public <T extends Fragment> void showFragmentByClass(Class<T> type) {
        // No fragment change is made once the activity is finishing.
        if (type == null || isFinishing()) {
            return;
        }

        try {
            // The fragment needs a public no-argument constructor. Any failure to build it is only
            // printed, and the screen stays as it is.
            T fragment = (T) Class.forName(type.getName()).newInstance();
            showFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * Displays a fragment by placing it into the
     * activity_detailed_settings_root container,
     * and adding it to the back stack with the
     * slide animations.
     * */
    public <T extends Fragment> void showFragment(T fragment) {

        if (fragment == null || isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        // The class name serves as both the tag and the back-stack name. The cancel handler,
        // popFragmentBackStack and loadFragmentFromIntent all look entries up by that name.
        transaction.replace(R.id.activity_detailed_settings_root, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    private void popFragmentBackStack(Class fragmentClass) {

        // The name must match what showFragment recorded for that class. That entry itself stays,
        // so its fragment is shown again.
        getSupportFragmentManager().popBackStack(fragmentClass.getName(), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // loadFragmentFromIntent also runs from onCreate, so a screen requested by a later intent
        // opens without recreating the activity.
        super.onNewIntent(intent);

        // load fragment
        loadFragmentFromIntent(intent);
    }

    void loadFragmentFromIntent(Intent intent) {

        if (intent == null || intent.getExtras() == null)
            return;

        // The extra must be a fully qualified class name; a missing or empty value loads nothing.
        String fragmentName = intent.getExtras().getString("fragment_to_load", null);

        // do not invalid load fragment
        if (fragmentName == null || fragmentName.length() <= 0)
            return;

        try {
            Class<? extends Fragment> fragmentBase = Fragment.class;
            Class<?> fragmentClass = Class.forName(fragmentName);

            // Names that resolve to a class other than a Fragment are ignored, and an unknown name
            // ends in the catch.
            if (fragmentBase.isAssignableFrom(fragmentClass)) {

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    int topIdx = getSupportFragmentManager().getBackStackEntryCount() - 1;
                    String topFragmentTag = getSupportFragmentManager().getBackStackEntryAt(topIdx).getName();
                    // If the requested fragment is already on top, nothing is added, so repeated
                    // intents for one screen do not stack copies.
                    if (topFragmentTag != null && topFragmentTag.equals(fragmentClass.getName())) {
                        // stay with current one on top
                    } else {
                        showFragmentByClass((Class<Fragment>) fragmentClass);
                    }
                } else {
                    showFragmentByClass((Class<Fragment>) fragmentClass);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragments are not saved here, so onCreate builds the stack again from the main fragment and
     * the intent.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        // don't save any instance state
    }
}
