/*
 * Runs the theme screen: a two-column list of gallery, banner, section and store rows, behind a
 * loading dialog that stays up until settings, the opening interstitial and the banner have each
 * answered, or until a 15-second timeout ends. Once online, directly from onCreate or through the
 * EventBus ReceiverHolder event, InitTask starts the native, settings, banner and preview loads.
 * The banner, settings and interstitial callbacks set ready flags and call maybeShowMainScreen,
 * which opens the gate at most once, shows the "open_main_app" interstitial and then
 * showMainScreen. Settings rebuild allItems from the first theme category and pick an
 * "apply_popup" variant, which updateExperiment turns into the static applyMode and
 * otherThemesTitle. Apply requests come from the apply button, an external broadcast and the
 * preview screen, and lifecycle callbacks pair up EventBus, receiver and service registration.
 */
package com.elbelix.views;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.launcher3.dramerio.model.StoreItem;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.DisplayAssetHtmlActivity;
import com.selteno.launcher.model.CustomSettings;
import com.selteno.launcher.model.ThemeCategoryLauncher;
import com.evvario.GdprPrivacyDialog;
import com.elbelix.notifications.ApplyThemeService;
import com.elbelix.notifications.ThemeSyncService;
import com.dramerio.genericthemelibrary.NetworkUtils;
import com.dramerio.genericthemelibrary.ThemeServiceHelper;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.apply.StepProvider;
import com.dramerio.genericthemelibrary.controller.ThemeController;
import com.dramerio.genericthemelibrary.gdpr.GdprService;
import com.dramerio.genericthemelibrary.listeners.InstallAppService;
import com.dramerio.genericthemelibrary.receiver.ReceiverHolder;
import com.dramerio.genericthemelibrary.theme.ThemeEntry;
import com.dramerio.genericthemelibrary.theme.steps.InstallStep;
import com.dramerio.genericthemelibrary.views.LayoutManagerTracker;
import com.dramerio.genericthemelibrary.views.OverlayPage;
import com.dramerio.genericthemelibrary.views.ThemeActivity2;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.experiments.ExperimentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the apply host for the base class: it supplies an empty step list and no-op step
 * callbacks, and routes every apply through its own applyTheme so an interstitial can come first.
 */
public class ThemeActivity extends ThemeActivity2 {

    /**
     * 0 after resetState, then set by updateExperiment to 1 (inline), 2 (default) or 3
     * (popup_no_promo). The apply button shows the install dialog only in modes 2 and 3.
     */
    public static int applyMode = 0;

    /**
     * Static, so it keeps its value across instances until resetState clears it; updateExperiment
     * rewrites it after every settings load and resume.
     */
    public static String otherThemesTitle = "";

    /**
     * Shared by all instances and not cleared by resetState, so the placeholder cycle keeps
     * running across screens.
     */
    protected static int placeholderIndex;
    protected static int[] placeholderDrawables = new int[]{
            R.drawable.theme_act_placeholder_green,
            R.drawable.theme_act_placeholder_pink,
            R.drawable.theme_act_placeholder_purple,
            R.drawable.theme_act_placeholder_yellow
    };

    /**
     * Variant of the "apply_popup" experiment. It stays null until settings arrive for a theme
     * that is not installed, and getExperimentKey reports null as "popup".
     */
    String experiment = null;

    /**
     * Static fields and gate flags would otherwise carry over from an earlier instance in the same
     * process and could open the loading gate at once. nativeAdsReady starts true, unlike the
     * other flags.
     */
    protected void resetState() {
        experiment = null;
        applyMode = 0;
        otherThemesTitle = "";
        nativeAdStatus = ThemeListItem.AdLoadState.IDLE;
        elapsedProgress = 0;
        bannerReady = false;
        settingsReady = false;
        interstitialReady = false;
        timeoutReached = false;
        nativeAdsReady = true;
        mainScreenShown = false;
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        openedFromCrossPromo = false;
        showApplyDialog = false;
        themeApplied = false;
    }

    /**
     * Increments before reading, so from index 0 the calls return pink, purple, yellow, green,
     * then pink again; the modulo keeps the index in 0..3.
     */
    public static int nextPlaceholderResId() {
        placeholderIndex++;
        placeholderIndex %= placeholderDrawables.length;
        return placeholderDrawables[placeholderIndex];
    }

    /**
     * Starts every startup load off the main thread. Their results come back through callbacks,
     * which post adapter changes with runOnUiThread.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            loadNativeAds();

            loadCustomSettings();

            loadBannerAd();

            // Reads applyScreen, so the preview controller must exist before any init pass runs;
            // onCreate builds it before its direct call to onNetConnectEvent.
            loadNativeAd(applyScreen.getNativeContainer());

            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // Runs before any view or load is set up, so the gate flags and item lists start fresh for
        // this instance.
        resetState();

        ((GdprService) getApplication()).initLibs(7);

        // The findViewById lookups below depend on this layout; initViews, called at the end of
        // onCreate, reads drawer views from it too.
        setContentView(R.layout.theme_act_main);

        rootView = findViewById(R.id.root);
        bannerFrame = findViewById(R.id.banner_frame);
        bannerContainer = findViewById(R.id.banner);
        themeList = findViewById(R.id.list);
        applyButton = findViewById(R.id.apply_theme_button);
        // Does nothing until the theme controller has a selected theme. A missing theme in mode 2
        // or 3 first goes through ExternalAppInstallDialog, whose onApply calls applyTheme; every
        // other case applies at once. The click is logged as "installed" or "missing" under the
        // current experiment key.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getThemeController().getSelectedTheme() != null) {
                    boolean themeIsInstalled = getThemeController().getSelectedTheme().isInstalled();
                    if (!themeIsInstalled) {
                        // Boxed comparison against modes 2 and 3. Mode 0 (before settings) and
                        // mode 1 (inline) skip the dialog.
                        if (Arrays.asList(new Integer[]{2, 3}).contains(applyMode)) {
                            new ExternalAppInstallDialog(ThemeActivity.this, getThemeController().getSelectedTheme().getPackageName(), new ExternalAppInstallDialog.OnApplyListener() {
                                @Override
                                public void onApply() {
                                    applyTheme();
                                }
                            }).show();
                        } else {
                            applyTheme();
                        }

                    } else {
                        applyTheme();
                    }
                    UberAnalytics.getInstance().logActionEvent(getExperimentKey() + "_ApplyBtn",
                            themeIsInstalled ? "installed" : "missing", getAnalyticsKey());
                }
            }
        });

        galleryView = findViewById(R.id.gallery);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            // Suppresses the gallery row in buildItems and later hides the apply button.
            openedFromCrossPromo = extras.getBoolean("openCrossPromo", false);

            // Set by RestartReceiver. showMainScreen then opens the preview screen once.
            showApplyDialog = extras.getBoolean("InstallExternalAppStepShowApplyDialog", false);

            // When present, overrides settings.applyToPackage in the later reloadThemes call.
            hybridLauncherPackage = extras.getString("hybridLauncherPackageName", null);

            Log.v("ThemeActivity", "hybrid launcher package name " + hybridLauncherPackage);
        }

        // Called even without extras, in which case the value passed is null.
        setHybridLauncherPackage(hybridLauncherPackage);

        // Fills the header rows before the adapter is created, so the first layout already shows
        // the gallery and banner rows.
        buildItems();

        // The adapter starts on visibleItems, the header rows only; later setItems calls switch it
        // to allItems.
        themeAdapter = new ThemeItemsAdapter(this, visibleItems);
        themeList.setAdapter(themeAdapter);

        gridLayoutManager = new GridLayoutManager(this, 2);
        themeList.setLayoutManager(gridLayoutManager);
        // Gallery, section, native and banner proxy rows span both columns, and any other row
        // takes one. After GALLERY, BANNER_PROXY and HOR_SECTION, the store rows fill the grid two
        // to a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ThemeListItem listItem = themeAdapter.getItems().get(position);

                ThemeListItem.ItemType type = listItem.getType();

                switch (type) {
                    case GALLERY:
                    case HOR_SECTION:
                    case NATIVE_AD:
                    case BANNER_PROXY:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        // The funnel is the runtime simple class name, so a subclass reports impressions under its
        // own name.
        itemImpressionTracker = new LayoutManagerTracker(this, gridLayoutManager) {
            @Override
            protected String getFunnel() {
                return ThemeActivity.this.getClass().getSimpleName();
            }

            @Override
            protected void onItemVisible(int position) {
                try {
                    ThemeListItem listItem = themeAdapter.getItems().get(position);
                    StoreItem storeItem = listItem.getItem();
                    // positionById holds the item's index within the first category. Rows without
                    // a store item, or with an id that is not mapped, throw here and fall to the
                    // empty catch, so only store rows are logged.
                    int itemPos = positionById.get(storeItem.id);
                    switch (listItem.getType()) {
                        case NATIVE_AD:
                            // A native row is logged as a "_wide" store view only while the native
                            // ad state is not SUCCESS.
                            if (listItem.getLoadState() != ThemeListItem.AdLoadState.SUCCESS) {
                                UberAnalytics.getInstance().logThemeEvent(2, "ViewStoreItem",
                                        ThemeActivity.this.getClass().getSimpleName() + "_wide", storeItem.id, storeItem.getSmallPreviewUrl(), itemPos);
                            }
                            break;
                        case CROSS_PROMO:
                            UberAnalytics.getInstance().logThemeEvent(2, "ViewStoreItem",
                                    ThemeActivity.this.getClass().getSimpleName(), storeItem.id, storeItem.getSmallPreviewUrl(), itemPos);
                            break;
                    }
                } catch (Exception e) {

                }
            }
        };

        // Must come before the init pass below, since InitTask reads its native container.
        applyScreen = new ThemePreviewController(this, findViewById(R.id.theme_apply_screen));

        // Online, the init pass starts here directly. Otherwise it waits for the ReceiverHolder
        // event that the connectivity dialog posts on the EventBus (registered in onResume) once
        // the network is back.
        if (NetworkUtils.isNetworkAvailable(this)) {
            onNetConnectEvent(new ReceiverHolder());
        }

        /**
         * Create and register broadcast receiver
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.contingency2.apply");
        // Built through an overridable factory, so a subclass can change how the apply broadcast
        // is handled.
        applyReceiver = createApplyReceiver();
        // The action comes from outside the app. From API 33 a runtime receiver must say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(applyReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(applyReceiver, intentFilter);
        }

        // Registered with LocalBroadcastManager, so only this app's own broadcasts reach it.
        registerRestartReceiver();

        // Runs last, after the list and the apply screen exist.
        initViews();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Secondary dex files have to be installed before super.attachBaseContext gives the base
        // class its context.
        MultiDex.install(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Clears both lists and puts back only the fixed header rows: gallery (unless opened from
     * cross promo) and banner proxy. Store rows are appended later to allItems alone, so
     * visibleItems never holds more than these two rows. Repeated calls therefore never duplicate
     * rows.
     */
    protected void buildItems() {

        allItems.clear();
        visibleItems.clear();

        if (!openedFromCrossPromo) {
            allItems.add(new ThemeListItem(ThemeListItem.ItemType.GALLERY, null));
        }

        allItems.add(new ThemeListItem(ThemeListItem.ItemType.BANNER_PROXY, null));

        visibleItems.addAll(allItems);

    }

    /**
     * runOnUiThread runs the apply at once when onReceive is already on the main thread and posts
     * it otherwise, so applyTheme always runs there.
     */
    protected BroadcastReceiver createApplyReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyTheme();
                    }
                });
            }
        };
    }

    /**
     * Calls the base apply directly, skipping the interstitial that this class's applyTheme
     * override adds.
     */
    public void applyThemeDirect() {
        super.applyTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startTracking in onResume, so impressions count only while the screen is in
        // front.
        itemImpressionTracker.stopTracking();

        /* Start the sync service when the activity goes to background */
        startApplyServiceIfNeeded();

        // Pairs with the register in onResume. A ReceiverHolder posted while the screen is in the
        // background is not delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Registered before the base class checks the connection, so the ReceiverHolder it posts
        // when the network is back is not lost.
        EventBus.getDefault().register(this);

        super.onResume();

        // Read by ThemeSyncService, which stops its reminder once the user is back.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("com.timmy.IS_BACK_IN_APP", true).apply();

        // Runs again on every resume, so a theme app installed while the user was away moves the
        // screen out of the uninstalled-theme variant.
        updateExperiment();

        // Counterpart of stopTracking in onPause.
        itemImpressionTracker.startTracking();

        /**
         * If the main screen was already requested while the loading dialog is still up,
         * dismiss the dialog and show the main screen
         */
        if (mainScreenShown && loadingDialog != null) {
            // showMainScreen dismisses the dialog and nulls loadingDialog, so this branch runs at
            // most once per dialog.
            showMainScreen();
        }
    }

    @Override
    protected void onDestroy() {
        ((GdprService) getApplication()).clearResultListener();
        super.onDestroy();


        // Releases the shared install listener before the remaining receivers are unregistered.
        InstallAppService.release();

        if (applyReceiver != null) {
            // Matches the registerReceiver call in onCreate. applyReceiver is set there before
            // registration, so it is non-null once onCreate has finished.
            unregisterReceiver(applyReceiver);
        }

        if (restartReceiver != null) {
            // Uses the same LocalBroadcastManager instance that registerRestartReceiver used.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(restartReceiver);
        }

        // With the loading dialog gone the gate stays shut, so neither the timeout nor a late load
        // callback shows an interstitial on this ended screen.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the preview screen is showing, back is not passed to the base class here.
        if (!applyScreen.isShown()) {
            super.onBackPressed();
        }
    }

    /**
     * Skipped once the preview native is LOADED, so a repeated init pass keeps the shown ad.
     * onReady and onError record the state on the preview controller, and onDone sets
     * nativeAdsReady and checks the gate again.
     */
    protected void loadNativeAd(final ViewGroup container) {
        if (applyScreen.getState() != ThemePreviewController.LoadState.LOADED) {
            loadNative(new TmeNativeConfig()
                    .setLocation("Preview")
                    .setContainer(container)
                    .setAdmobContentLayout(R.layout.native_admob_content_cleaner)
                    .setAdmobInstallLayout(R.layout.native_admob_install_cleaner)
                    .setFacebookLayout(R.layout.native_facebook_cleaner)
                    .setCallback(new TmeNativeCallback() {
                        @Override
                        public void onReady() {
                            applyScreen.setState(ThemePreviewController.LoadState.LOADED);
                            super.onReady();
                        }

                        @Override
                        public void onError() {
                            applyScreen.setState(ThemePreviewController.LoadState.ERROR);
                            super.onError();
                        }

                        @Override
                        public void onDone() {
                            nativeAdsReady = true;
                            maybeShowMainScreen();
                        }
                    }));
        }
    }

    /**
     * Stays null until the Facebook placement id arrives, and remains null if none arrives.
     */
    public NativeAdsManager getNativeAdManager() {
        return nativeAdManager;
    }

    NativeAdsManager nativeAdManager;

    /**
     * Starts only from IDLE or ERROR, so a second init pass does not stack requests. The state
     * goes LOADING, then ERROR if no id arrives or the ads fail, or SUCCESS once loadAds answers;
     * three ads are requested for the "WpList" placement.
     */
    protected void loadNativeAds() {

        if (getNativeAdStatus() != ThemeListItem.AdLoadState.SUCCESS
                && getNativeAdStatus() != ThemeListItem.AdLoadState.LOADING) {
            setNativeAdStatus(ThemeListItem.AdLoadState.LOADING);

            Log.v("NativeAds", "Request Facebook Manager ...");
            getFacebookNativeId("WpList", new TmeResultCallback() {

                @Override
                public void onResult(Object result) {
                    onFacebookIdReceived((String) result);
                }

                public void onFacebookIdReceived(String facebookId) {
                    // A null id ends the attempt in ERROR, which lets a later init pass try again.
                    if (facebookId == null) {
                        Log.v("NativeAds", "Request Facebook Manager - Failed");
                        setNativeAdStatus(ThemeListItem.AdLoadState.ERROR);
                        return;
                    } else {
                        nativeAdManager = new NativeAdsManager(ThemeActivity.this, facebookId, 3);
                        Log.v("NativeAds", "Request Facebook Manager - Success");
                    }

                    nativeAdManager.setListener(new NativeAdsManager.Listener() {

                        @Override
                        public void onAdsLoaded() {
                            Log.v("NativeAds", "Request Native Ads - Success");
                            setNativeAdStatus(ThemeListItem.AdLoadState.SUCCESS);

                            UberAnalytics.getInstance().logActionEvent("Load_Ad", "Natives", getString(R.string.app_id));
                        }

                        @Override
                        public void onAdError(AdError error) {
                            Log.v("NativeAds", "Request Native Ads - Failed `" + error.getErrorCode() + "` " + error.getErrorMessage());
                            setNativeAdStatus(ThemeListItem.AdLoadState.ERROR);
                        }
                    });

                    // Requested only once the listener is set, so no answer can arrive unheard.
                    Log.v("NativeAds", "Request Native Ads ...");
                    nativeAdManager.loadAds();
                }
            });
        }
    }

    /**
     * The state that NATIVE_AD rows are created with in onSettingsReceived, so rows added after a
     * change still start in the current state.
     */
    ThemeListItem.AdLoadState nativeAdStatus = ThemeListItem.AdLoadState.IDLE;

    /**
     * Writes the state into every NATIVE_AD row of allItems, then posts setItems(allItems). The
     * adapter therefore moves to the full list at that point, even while the loading gate is still
     * closed.
     */
    protected void setNativeAdStatus(ThemeListItem.AdLoadState status) {
        nativeAdStatus = status;

        for (int i = 0, len = allItems.size(); i < len; i++) {
            ThemeListItem item = allItems.get(i);
            if (item.getType() == ThemeListItem.ItemType.NATIVE_AD) {
                item.setLoadState(status);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                themeAdapter.setItems(allItems);
            }
        });
    }

    protected ThemeListItem.AdLoadState getNativeAdStatus() {
        return nativeAdStatus;
    }

    /**
     * Cancelling the dialog calls onLoadingCancelled, which opens the gate as if the timeout had
     * ended. The analytics call is wrapped so that a logging failure cannot stop startup.
     */
    protected void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onLoadingCancelled();
            }
        });

        try {
            UberAnalytics.getInstance()
                    .logActionEvent("Show_LoadingScreen", "AppStart", getString(R.string.app_id));
        } catch (Throwable e) {
            // Silent catch
        }
    }

    /**
     * Switches the adapter to allItems, logs the seconds waited (elapsedProgress, about 15 after a
     * full timeout) and drops the dialog. When launched by RestartReceiver, it also opens the
     * preview and hides the apply button until the preview is hidden.
     */
    public void showMainScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                themeAdapter.setItems(allItems);
            }
        });

        UberAnalytics.getInstance().logActionEvent("Show_MainScreen",
                Float.toString(elapsedProgress), getString(R.string.app_id));

        dismissSafely(loadingDialog);

        // A null loadingDialog closes the gate for good, since maybeShowMainScreen returns early
        // without it.
        loadingDialog = null;

        if (showApplyDialog) {
            // Cleared before showing, so a later showMainScreen call, such as the one from
            // onResume, does not open the preview again.
            showApplyDialog = false;
            applyButton.setVisibility(View.GONE);
            applyScreen.show(new ThemePreviewController.OnHideListener() {
                @Override
                public void onHide() {
                    applyButton.setVisibility(View.VISIBLE);
                    // On hiding the preview, the button returns and the controller's InstallStep
                    // is reset.
                    getThemeController().resetStep(InstallStep.class);
                }
            });
        }
    }

    /**
     * Created lazily by showPromoPager and configured only on first use.
     */
    AutoScrollViewPager bannerPager;

    RecyclerView themeList;
    ThemeItemsAdapter themeAdapter;
    GridLayoutManager gridLayoutManager;

    LayoutManagerTracker itemImpressionTracker;

    Button applyButton;
    RelativeLayout galleryView;

    /**
     * Non-null only while the startup gate is waiting; onNetConnectEvent uses it to avoid a second
     * dialog and timer.
     */
    LoadingDialog loadingDialog;

    ViewGroup rootView;
    View bannerFrame;

    ViewGroup bannerContainer;

    /**
     * Both outcomes set bannerReady, so a failed banner never holds the gate shut. On success the
     * frame is shown and attached through BannerProxy; on failure the frame and the adapter's
     * banner row are hidden.
     */
    protected void loadBannerAd() {
        Log.v("bannerAd", "requested");
        loadBanner(new TmeBannerConfig()
                .setLocation("Preview")
                .setContainer(bannerContainer)
                .setCallback(new TmeBannerCallback() {
                    @Override
                    public void onReady() {
                        Log.v("bannerAd", "success");
                        bannerFrame.setVisibility(View.VISIBLE);
                        themeAdapter.setBannerVisibility(View.VISIBLE);
                        BannerProxy.attach(bannerFrame, rootView);
                        bannerReady = true;
                        maybeShowMainScreen();
                    }

                    @Override
                    public void onError() {
                        Log.v("bannerAd", "failed");
                        bannerFrame.setVisibility(View.GONE);
                        themeAdapter.setBannerVisibility(View.GONE);
                        bannerReady = true;
                        maybeShowMainScreen();
                    }
                }));
    }

    CountDownTimer timeoutTimer;

    /**
     * Seconds waited so far: 0.15 is added per 150 ms tick, so 20 ticks give 3.0.
     */
    float elapsedProgress = 0;

    /**
     * Cancels any earlier timer first, so only one countdown runs. It gives the loads 15000 ms in
     * 150 ms ticks; when it finishes, timeoutReached opens the gate whatever is still loading.
     */
    protected void startTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = new CountDownTimer(15000, 150) {
            @Override
            public void onTick(long l) {
                elapsedProgress += .15f;
            }

            @Override
            public void onFinish() {
                timeoutReached = true;
                maybeShowMainScreen();
            }
        };
        timeoutTimer.start();
    }

    /**
     * Acts as an early timeout. timeoutTimer is set here because onNetConnectEvent calls
     * startTimeout before showLoadingDialog.
     */
    protected void onLoadingCancelled() {
        timeoutTimer.cancel();
        timeoutReached = true;
        maybeShowMainScreen();
    }

    @Override
    protected void onOpenInterstitialReady() {
        super.onOpenInterstitialReady();
        // Shown or not, the opening interstitial counts as ready once it is loaded.
        interstitialReady = true;
        maybeShowMainScreen();
    }

    @Override
    protected void onAllInterstitialsLoadFailed() {
        super.onAllInterstitialsLoadFailed();
        // Failure also counts as ready, so missing ads cannot keep the dialog up until the
        // timeout.
        interstitialReady = true;
        maybeShowMainScreen();
    }

    /**
     * Gate flags reset by resetState. maybeShowMainScreen reads bannerReady, settingsReady,
     * interstitialReady and timeoutReached, and mainScreenShown latches the gate once it opens.
     */
    boolean bannerReady = false;
    boolean settingsReady = false;
    boolean interstitialReady = false;
    boolean timeoutReached = false;
    boolean nativeAdsReady = true;
    boolean mainScreenShown = false;

    /**
     * Opens only once, only while the loading dialog is up, and only when the timeout has ended or
     * all three loads have answered. With settings and interstitial ready but the banner pending,
     * it waits; when the 15 s timeout ends it passes. The list appears when the interstitial
     * callback reports closed.
     */
    protected void maybeShowMainScreen() {
        if (mainScreenShown) {
            return;
        }
        if (loadingDialog == null)
            return;

        if (!timeoutReached && !(settingsReady && interstitialReady && bannerReady)) {
            return;
        }
        mainScreenShown = true;
        // The timer is non-null here, because a loading dialog exists only after startTimeout has
        // run.
        timeoutTimer.cancel();

        showInterstitial("open_main_app", new TmeInterstitialCallback() {
            @Override
            public void onClosed() {
                showMainScreen();
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * Starting adapter content, holding the header rows only.
     */
    ArrayList<ThemeListItem> visibleItems = new ArrayList<>();

    /**
     * Full list shown after startup: header rows, then the section, store and native rows appended
     * by onSettingsReceived.
     */
    ArrayList<ThemeListItem> allItems = new ArrayList<>();


    protected boolean openedFromCrossPromo;
    protected boolean showApplyDialog;
    protected boolean themeApplied;

    protected String hybridLauncherPackage;

    ThemePreviewController applyScreen;

    BroadcastReceiver applyReceiver;

    /**
     * Maps a store item id to its index in the first category. It is replaced on each settings
     * load and used for impression positions.
     */
    Map<Integer, Integer> positionById = new HashMap<>();

    /**
     * The settings callback does nothing once the activity is finishing. It marks settings ready
     * and checks the gate before it rebuilds allItems, reloads the apply target and chooses the
     * experiment variant.
     */
    void loadCustomSettings() {
        getCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object result) {
                onSettingsReceived((TmeCustomSettings) result);
            }

            public void onSettingsReceived(TmeCustomSettings customSettings) {
                if (isFinishing())
                    return;
                settingsReady = true;
                maybeShowMainScreen();

                // Resets to the header rows first, so a repeated settings load, for example after
                // onOtherThemesClicked, does not append the store rows twice.
                buildItems();

                // A null result still leads to a list with only the header rows and to the
                // experiment step below.
                CustomSettings settings = (CustomSettings) customSettings;

                if (customSettings != null) {

                    ThemeController instance = getThemeController();

                    // Themes are reloaded only when the settings list support packages; the hybrid
                    // launcher package from the intent wins over settings.applyToPackage.
                    if (instance != null && settings.applySupportPackages != null && settings.applySupportPackages.size() > 0) {
                        instance.reloadThemes(
                                settings.applyToName,
                                hybridLauncherPackage == null ? settings.applyToPackage : hybridLauncherPackage,
                                settings.applyToPackageInstallUrl,
                                settings.applySupportPackages
                        );
                    }

                    if (settings.storeData != null && settings.storeData.themes != null) {
                        ArrayList<ThemeCategoryLauncher> themeCategories = settings.storeData.themes;

                        // Only the first category feeds the list and the preview.
                        if (!themeCategories.isEmpty() && themeCategories.get(0) != null) {

                            ArrayList<StoreItem> themeCategory = settings.storeData.themes.get(0).list;

                            positionById = new HashMap<>();

                            if (themeCategory != null && themeCategory.size() != 0) {

                                allItems.add(new ThemeListItem(ThemeListItem.ItemType.HOR_SECTION, null));

                                Log.v("NativeAds", "Populate List");

                                StoreItem firstItem = themeCategory.get(0);

                                // The preview screen starts on the first item of the category.
                                applyScreen.setItem(firstItem);

                                // Before every fourth item (i = 4, 8, …) a native row is added
                                // that is built from the item half the list further on. With 10
                                // items, i=4 takes item (5+4)%10=9 and i=8 takes (5+8)%10=3,
                                // giving header rows, items 0–3, native(9), items 4–7, native(3),
                                // items 8–9.
                                for (int i = 0, l = themeCategory.size(); i < l; i++) {
                                    StoreItem storeItem = themeCategory.get(i);
                                    positionById.put(storeItem.id, i);
                                    final int repeatNativeAd = 4;

                                    // Every fourth position also gets a wide item taken from the other half of the list
                                    if (i != 0 && i % repeatNativeAd == 0) {
                                        StoreItem nativeAd = themeCategory.get((themeCategory.size() / 2 + i) % themeCategory.size());
                                        ThemeListItem nativeAdItem =
                                                new ThemeListItem(nativeAd, getNativeAdStatus());
                                        allItems.add(nativeAdItem);
                                    }

                                    allItems.add(new ThemeListItem(ThemeListItem.ItemType.CROSS_PROMO, storeItem));
                                }
                            }
                        }
                    }

                }

                // Posted because the callback may not run on the main thread, and the adapter must
                // be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        themeAdapter.setItems(allItems);
                    }
                });

                // A variant is drawn and marked seen only for a theme that is not installed.
                // Otherwise experiment keeps its earlier value, null after resetState.
                if (!getThemeController().getSelectedTheme().isInstalled()) {
                    experiment = ExperimentManager.getInstance().getVariant("apply_popup");
                    ExperimentManager.getInstance().markExperimentSeen("apply_popup");
                }

                // A cross-promo launch never gets the promo pager: "popup_no_promo" falls back to
                // "popup", and the apply button is hidden.
                if (openedFromCrossPromo) {
                    if ("popup_no_promo".equals(experiment)) {
                        experiment = "popup";
                    }
                    applyButton.setVisibility(View.GONE);
                }

                updateExperiment();
            }
        });
    }

    /**
     * Resets the view to the theme list, then chooses the title and mode. For a theme that is not
     * installed, "inline" gives mode 1 with an install message naming the package, and
     * "popup_no_promo" gives mode 3, no title and the promo pager in place of the list. "popup",
     * other values, null or an installed theme give mode 2.
     */
    void updateExperiment() {
        Log.e("TEST", "EXPERIMENT = " + experiment);
        showThemeList();

        // Counts header rows too: gallery, banner, section and one item make 4, which shows the
        // title, while a cross-promo launch with one item makes 3, which does not.
        otherThemesTitle = (allItems.size() > 3) ? getString(R.string.theme_act_other_themes) : "";

        // Local copy that shadows the static field; the static is written once at the end.
        int applyMode = 2;

        boolean themeIsInstalled = getThemeController().getSelectedTheme().isInstalled();

        if (!themeIsInstalled && experiment != null) {
            switch (experiment) {
                case "inline":
                    applyMode = 1;
                    otherThemesTitle = String.format(
                            getString(R.string.theme_act_external_app_install_dialog_message),
                            getThemeController().getSelectedTheme().getPackageName());
                    break;
                case "popup":
                    break;
                case "popup_no_promo":
                    // Disable other themes
                    otherThemesTitle = "";
                    applyMode = 3;
                    showPromoPager();
                    break;
                default:
                    break;
            }
        }

        ThemeActivity.applyMode = applyMode;
    }

    /**
     * Called directly from onCreate when online, or through EventBus while the screen is resumed.
     * Each call starts a new init pass, but the timer and dialog start only when settings have not
     * arrived and no dialog is up.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onNetConnectEvent(ReceiverHolder receiver) {
        new InitTask().execute();

        if (!settingsReady && loadingDialog == null) {
            startTimeout();
            showLoadingDialog();
        }
    }

    /**
     * Shows the gallery in place of the list. The pager is set up once, scrolling every 2000 ms,
     * with a -70 px page margin so the neighbouring pages overlap the current one.
     */
    @SuppressWarnings("ConstantConditions")
    void showPromoPager() {
        galleryView.setVisibility(View.VISIBLE);
        themeList.setVisibility(View.GONE);

        if (bannerPager == null) {
            bannerPager = findViewById(R.id.viewpager2);
            bannerPager.startAutoScroll(2000);
            bannerPager.setAutoScrollDurationFactor(10);
            bannerPager.setSwipeScrollDurationFactor(1);
            bannerPager.setBorderAnimation(true);
            bannerPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
            bannerPager.setAdapter(new ImagePagerAdapter(this));
            bannerPager.setClipToPadding(false);
            bannerPager.setPageMargin(-70);
        }
    }

    /**
     * Reverses showPromoPager. updateExperiment calls it first on every run, so the pager stays
     * only for "popup_no_promo".
     */
    void showThemeList() {
        galleryView.setVisibility(View.GONE);
        themeList.setVisibility(View.VISIBLE);
    }

    /**
     * A null experiment, as with an installed theme, reports as "popup".
     */
    protected String getExperimentKey() {
        return (experiment == null) ? "popup" : experiment;
    }

    /**
     * Experiment key plus the app id; with experiment null this gives "popup_" followed by the app
     * id.
     */
    protected String getAnalyticsKey() {
        return getExperimentKey() + "_" + getString(R.string.app_id);
    }

    /**
     * An installed theme shows the "btn_set" interstitial and applies, with a success toast, once
     * it closes; a theme that is not installed is applied at once with no ad.
     */
    @Override
    public void applyTheme() {
        if (getThemeController().getSelectedTheme().isInstalled()) {
            showInterstitial("btn_set", new TmeInterstitialCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onClosed() {
                    applyThemeDirect();
                    Toast.makeText(ThemeActivity.this, R.string.theme_applied_success_message, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            applyThemeDirect();
        }
    }

    /**
     * Marks the theme applied, notifies the helper and starts ApplyThemeService unless it is
     * already running. The analytics log is guarded so that a failure there cannot undo the apply.
     */
    @Override
    public void onThemeApplied() {
        themeApplied = true;
        ThemeServiceHelper.notifyThemeApplied(this);
        startThemeService();

        TmeLib.tagHyperpushEvent("apply_theme");

        try {
            if (getThemeController() != null && getThemeController().getSelectedTheme() != null) {
                UberAnalytics.getInstance().logActionEvent(
                        "Theme_Applied", "externalApp", getAnalyticsKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new provider on each call, and its step list is always empty.
     */
    @Override
    public StepProvider getStepProvider() {
        return new StepProvider() {
            @Override
            public List<ThemeEntry> getSteps() {
                return new ArrayList<>();
            }
        };
    }

    @Override
    public void onApplyCancelled() {
    }


    /**
     * Returns null for every scope; the step callbacks below have empty bodies.
     */
    @Override
    public Object handleStepRequest(String scope, Object args) {
        return null;
    }

    @Override
    public void onStepCompleted(Object args) {
    }

    @Override
    public void onStepFailed(Object args) {
    }

    @Override
    public void onStepStarted(Object stepArgs) {
    }

    /**
     * Logs the clicked store item's id under the current analytics key.
     */
    public void onCrossPromoClicked(StoreItem storeItem, int itemId) {
        UberAnalytics.getInstance().logActionEvent(
                "Crosspromo_GoToStore", storeItem.id + "", getAnalyticsKey());
    }

    public ThemePreviewController getApplyScreen() {
        return applyScreen;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result can arrive after the activity has started finishing; the GDPR dialog only
        // gets it while the screen is alive.
        if (!isActivityAlive()) {
            return;
        }
        if (dataPrivacyDialog != null) {
            dataPrivacyDialog.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts ApplyThemeService if it is not already running.
     */
    public void startThemeService() {
        if (!ThemeServiceHelper.isApplyServiceRunning(ThemeActivity.this)) {
            startService(new Intent(ThemeActivity.this, ApplyThemeService.class));
        }
    }

    /**
     * Records when the screen went to the background and clears IS_BACK_IN_APP, the counterpart of
     * onResume setting it true. ThemeSyncService is started only when it is neither running nor in
     * the middle of a sync.
     */
    public void startApplyServiceIfNeeded() {

        /* Time when the activity went to background */
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME",
                        System.currentTimeMillis())
                .putBoolean("com.timmy.IS_BACK_IN_APP", false).apply();

        if (!ThemeServiceHelper.isSyncServiceRunning(this) && !ThemeServiceHelper.isSyncInProgress(this)) {
            startService(new Intent(this, ThemeSyncService.class));
        }
    }

    /**
     * Opens a new ThemeActivity with the apply-dialog flag, so the preview opens once loading
     * ends. The context passed to a receiver may not be an Activity, so FLAG_ACTIVITY_NEW_TASK is
     * needed; failures are only logged.
     */
    public static class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Intent i = new Intent(context, ThemeActivity.class);
                i.putExtra("InstallExternalAppStepShowApplyDialog", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Throwable e) {
                Log.e("error", "Unable to restart MainActivity");
            }
        }

    }

    /**
     * Set by registerRestartReceiver and unregistered in onDestroy.
     */
    protected BroadcastReceiver restartReceiver;

    protected void registerRestartReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("com.contingency2.restart");
        // Kept so that onDestroy can unregister it; otherwise every instance would start one more
        // activity per broadcast.
        restartReceiver = new RestartReceiver();
        broadcastManager.registerReceiver(restartReceiver, intentFilter);
    }

    /**
     * Hides the apply button while any overlay is open and shows it again when none is.
     */
    @Override
    public void showOverlay(OverlayPage overlay, boolean animate) {
        super.showOverlay(overlay, animate);
        applyButton.setVisibility(currentOverlay != null ? View.GONE : View.VISIBLE);
    }

    protected DrawerLayout drawerLayout;

    protected View otherThemesButton;
    protected View downloadLauncherButton;
    protected View dataPrivacyButton;
    protected View privacyPolicyButton;

    protected GdprPrivacyDialog dataPrivacyDialog;

    /**
     * Each drawer button runs its action and then closes the drawer. The GDPR result hides the
     * data privacy entry for users outside the EU, and the toolbar home icon shows the menu glyph
     * that onOptionsItemSelected turns into a drawer toggle.
     */
    protected void initViews() {
        drawerLayout = findViewById(R.id.drawer);

        otherThemesButton = findViewById(R.id.gdpr_other_themes);
        downloadLauncherButton = findViewById(R.id.gdpr_download_launcher);
        dataPrivacyButton = findViewById(R.id.gdpr_data_privacy);
        privacyPolicyButton = findViewById(R.id.gdpr_privacy_policy);

        // Created here so that onRequestPermissionsResult can forward results to it later.
        dataPrivacyDialog = new GdprPrivacyDialog(this);

        otherThemesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOtherThemesClicked();
                drawerLayout.closeDrawers();
            }
        });

        downloadLauncherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLauncherStore();
                drawerLayout.closeDrawers();
            }
        });
        dataPrivacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDataPrivacy();
                drawerLayout.closeDrawers();
            }
        });
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
                drawerLayout.closeDrawers();
            }
        });


        ((GdprService) getApplication()).setResultListener(new GdprService.GdprResultListener() {
            @Override
            public void onResult(boolean userInEu, boolean hasAgreed) {
                // The GDPR result can arrive after the screen has gone, so views are touched only
                // while it is alive.
                if (isActivityAlive()) {
                    if (!userInEu) {
                        dataPrivacyButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    /**
     * Switches to cross-promo mode, so the gallery row goes and the apply button hides, and
     * reloads settings. The settings callback then rebuilds the list and reruns updateExperiment.
     */
    protected void onOtherThemesClicked() {
        openedFromCrossPromo = true;

        buildItems();

        loadCustomSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the drawer for the home icon and still passes the item to the base class.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The base address comes from a system property with a fixed default, and the page name is
     * appended.
     */
    protected void openPrivacyPolicy() {
        openUrl(System.getProperty("studio.example", "http://studio.example/") + "app-privacy-policy.html");
    }

    /**
     * When online the page opens in the in-app HTML activity; offline it is handed to whatever app
     * handles an ACTION_VIEW for the URL.
     */
    protected void openUrl(String url) {
        if (NetworkUtils.isNetworkAvailable(ThemeActivity.this)) {
            Intent intent = new Intent(ThemeActivity.this, DisplayAssetHtmlActivity.class);
            intent.putExtra("Url", url);
            startActivity(intent);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Uses settings.applyToPackage when set and a fixed package otherwise. It tries the store app
     * first with a referrer and falls back to the web address when no app handles the market
     * scheme.
     */
    protected void openLauncherStore() {
        String packageName = "com.gau.go.launcherex.theme.newlauncher2017";
        // Returns null until settings have loaded, in which case the default package is kept.
        CustomSettings settings = (CustomSettings) getCustomSettings();
        if (settings != null && settings.applyToPackage != null
                && !TextUtils.isEmpty(settings.applyToPackage)) {
            packageName = settings.applyToPackage;
        }

        String browserUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        String marketUrl = "market://details?id=" + packageName
                + "&referrer=utm_source%3DthemeTMECategory%26utm_medium%3Dhyperlink%26utm_campaign%3Dnotset";

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    protected void showDataPrivacy() {
        dataPrivacyDialog.show();
    }

    /**
     * isDestroyed exists only from API 17, so older devices check isFinishing alone.
     */
    protected boolean isActivityAlive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isFinishing() || isDestroyed()) {
                return false;
            }
        } else {
            if (isFinishing()) {
                return false;
            }
        }
        return true;
    }
}
