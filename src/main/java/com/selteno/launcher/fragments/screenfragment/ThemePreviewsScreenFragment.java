/*
 * Shows a horizontally snapping carousel of theme preview images for one store category and lets
 * the user apply or download the theme under the centred preview. When the host activity is
 * created, it reads the launch arguments and asks the navigator for custom settings. Their store
 * data goes to a background PreviewCreateTask, which flattens the category's preview URLs into one
 * Preview array and finds the index of the start theme's first image. Back on the main thread that
 * array feeds the adapter, and a change of the centred item restyles the toolbar and action button
 * and logs a view event. The action button resolves the centred preview's StoreItem, can wait for
 * an interstitial to close, then logs analytics and opens, applies, downloads or links to the
 * theme's package. Banner containers owned by a ThemeListActivity host are moved into this
 * screen's ad slots and emptied again on pause.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.launcher3.dramerio.dialog.LoadingDialog;
import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.DownloadTask;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.ThemeListActivity;
import com.selteno.launcher.model.CustomSettings;
import com.selteno.launcher.model.CustomSettings.StoreData;
import com.selteno.launcher.model.CustomSettings.StoreData.CategoryIterator;
import com.selteno.launcher.model.ThemeCategory;
import com.selteno.launcher.utilities.NamedThreadExecutor;
import com.evvario.LauncherDetector;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.genericthemelibrary.views.ScreenFragment;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.advertising.tme.custom.TmeNativeImageLoader;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.util.List;

public class ThemePreviewsScreenFragment extends ScreenFragment {

    /**
     * Argument keys read in onActivityCreated. The start theme is passed as StoreItem JSON, and
     * the max size key takes -1, its default, to mean no cap on the number of themes.
     */
    public static final transient String KEY_CATEGORY = "category";
    public static final transient String KEY_START_THEME = "start_theme";
    public static final transient String KEY_START_POSITION = "start_position";
    public static final transient String KEY_FUNNEL = "funnel";
    public static final transient String KEY_POSITION_BIAS = "position_bias";
    public static final transient String KEY_MAX_NUM_THEMES = "max_size";
    public static final transient String KEY_INTERSTITIAL_LOCATION = "interstitial_location";

    /**
     * Button backgrounds cycled by a preview's theme position modulo four, so consecutive themes
     * get different styles and every fifth theme repeats the first.
     */
    protected static int[] actionBackgrounds = {
            R.drawable.button_bg_1,
            R.drawable.button_bg_2,
            R.drawable.button_bg_3,
            R.drawable.button_bg_4
    };

    /**
     * Toolbar colours picked with the same modulo as the button backgrounds. Each base colour is
     * darkened to 30% per channel with alpha left opaque, e.g. 0xFFFF0084 becomes 0xFF4C0027.
     */
    int[] backgroundColors = new int[]{
            scaleRGB(0xFFFF0084, 0.3f),
            scaleRGB(0xFF8B65F5, 0.3f),
            scaleRGB(0xFFB70F0A, 0.3f),
            scaleRGB(0xFF006E8C, 0.3f)
    };


    protected Toolbar toolbar;
    protected DiscreteScrollView discreteScrollView;
    protected Button action;
    /**
     * Flattened previews, one entry per image URL, in carousel order. The field is null until the
     * background task delivers them, which the adapter and click handler both allow for.
     */
    protected Preview[] previews;
    /**
     * Index of the last centred item and id of the last theme styled. Both start at -1 so the
     * first change always passes their guards; they differ because one theme spans several
     * consecutive previews.
     */
    protected int lastCurrentIndex = -1;
    protected int lastSetupId = -1;
    /**
     * Fallback theme and position used by the action button when no previews exist yet.
     */
    protected StoreItem startTheme;
    protected int startPosition;
    protected String funnel;
    /**
     * Timestamps in epoch milliseconds, used only to compute the timing stats reported once
     * previews are shown.
     */
    protected long startTime;
    protected long taskRequestTime;
    protected long taskEndTime;
    protected long taskStartTime;
    ViewGroup adBannerTopContainer;
    ViewGroup adBannerBottomContainer;
    protected DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Set by the launcher detector callback. When true, an installed theme of type 1 is installed
     * in place instead of opening its package.
     */
    protected boolean amILauncher;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.screen_fragment_themes_preview, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.discreteScrollView = findViewById(R.id.discreet_scroll_view);
        this.action = findViewById(R.id.action);
        this.toolbar = findViewById(R.id.toolbar);
        adBannerTopContainer = findViewById(R.id.ad_banner_top);
        adBannerBottomContainer = findViewById(R.id.ad_banner_bottom);
    }

    /**
     * Multiplies each of the red, green and blue bytes by factor and clamps them to 0..255,
     * leaving the alpha byte unchanged. The compound multiply truncates toward zero: for
     * 0xFFFF0084 and 0.3, red 255 gives 76, green stays 0 and blue 132 gives 39, yielding
     * 0xFF4C0027.
     */
    protected static int scaleRGB(int color, float factor) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        r *= factor;
        if (r > 255) r = 255;
        if (r < 0) r = 0;
        g *= factor;
        if (g > 255) g = 255;
        if (g < 0) g = 0;
        b *= factor;
        if (b > 255) b = 255;
        if (b < 0) b = 0;
        return (color & 0xFF000000) | (r << 16) | (g << 8) | (b << 0);
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start of the timing window; every later duration in the stats is measured from here.
        startTime = System.currentTimeMillis();
        final LauncherDetector launcherDetector = new LauncherDetector();
        launcherDetector.detectLauncher(getContext(), new LauncherDetector.LauncherCallback() {
            @Override
            public void onLauncher() {
                amILauncher = true;
            }

            @Override
            public void onThemeLauncher(final String s) {
                amILauncher = false;
            }
        });
        final FragmentNavigator fragmentNavigator = getActivitySafe();
        // Fills displayMetrics before the adapter can create holders, since each holder's width is
        // derived from the screen width.
        fragmentNavigator.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            setHasOptionsMenu(true);
        }
        final Bundle bundle = getArguments();


        // determine the category of themes we are going to show
        final StoreData.Category category = StoreData.Category.from(bundle.getString(KEY_CATEGORY, StoreData.Category.themes.toString()));
        // get the start theme and start position
        String startThemeJson = bundle.getString(KEY_START_THEME, null);
        this.startPosition = bundle.getInt(KEY_START_POSITION, 0);
        this.funnel = bundle.getString(KEY_FUNNEL, "default");
        startTheme = StoreItem.fromJSON(startThemeJson, StoreItem.class);
        // offset added to the position of each theme's previews
        int globalPositionBias = bundle.getInt(KEY_POSITION_BIAS, 0);
        final int maxNumThemes = bundle.getInt(KEY_MAX_NUM_THEMES, -1);
        final String interstitialLocation = bundle.getString(KEY_INTERSTITIAL_LOCATION);
        // Id of the theme whose first preview should be centred, or -1 when no start theme JSON
        // was given.
        final int startId = startTheme != null ? startTheme.id : -1;

        // Store data arrives asynchronously from the navigator, and nothing is shown in the
        // carousel until this callback runs.
        fragmentNavigator.getCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(final Object result) {
                handleCustomSettings((TmeCustomSettings) result);
            }

            public void handleCustomSettings(final TmeCustomSettings settings) {
                // The fragment may be detached by the time settings arrive. Invalid settings or
                // missing store data also leave the carousel empty.
                final FragmentNavigator fragmentNav = getActivitySafe();
                if (fragmentNav == null) return;
                if (!settings.isValid()) {
                    return;
                }
                final CustomSettings customSettings = (CustomSettings) settings;
                if (customSettings.storeData == null) return;
                // Marks the end of intent processing and the start of preview creation for the
                // timing stats.
                taskRequestTime = System.currentTimeMillis();

                // Background flattening of the category's themes into previews. The listener's
                // start and finish hooks record task timing, and onFinish runs back on the main
                // thread.
                new PreviewCreateTask(customSettings.storeData, maxNumThemes, category, startId, globalPositionBias, new PreviewCreateTask.Listener() {
                    @Override
                    public void onTaskStart() {
                        taskStartTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onTaskFinish() {
                        taskEndTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onFinish(final Preview[] previews, final int startPosition) {
                        final FragmentNavigator fragmentNav = getActivitySafe();
                        if (fragmentNav == null) return;
                        try {
                            // Stored on the fragment before the adapter is set, because the
                            // adapter's item count and bindings read this field. A null array from
                            // an empty category simply yields zero items.
                            ThemePreviewsScreenFragment.this.previews = previews;

                            discreteScrollView.setHasFixedSize(true);

                            discreteScrollView.setAdapter(new Adapter());
                            discreteScrollView.setOffscreenItems(2);

                            discreteScrollView.setItemTransitionTimeMillis(150);
                            discreteScrollView.setOrientation(Orientation.HORIZONTAL);
                            discreteScrollView.setItemTransformer(new ScaleTransformer.Builder()
                                    .setMinScale(0.9f)
                                    .build()
                            );
                            // Centres the start theme's first preview. Here startPosition is the
                            // preview index computed by the task, not the argument read from the
                            // bundle.
                            discreteScrollView.scrollToPosition(startPosition);

                            discreteScrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                                @Override
                                public void onCurrentItemChanged(final RecyclerView.ViewHolder holder, final int currentIndex) {
                                    try {
                                        // Repeated reports for the same index are ignored, so the
                                        // view event is logged once per change of centred item.
                                        if (currentIndex == lastCurrentIndex) return;
                                        lastCurrentIndex = currentIndex;
                                        setupPreview(currentIndex);
                                        sendViewPreviewEvent(currentIndex);
                                    } catch (Throwable t) {
                                    }
                                }
                            });

                            // +++ timing stats
                            long taskFinishedTime = System.currentTimeMillis();
                            // Worked example: start at 1000, settings requested at 1200, task
                            // running 1300 to 1500 and previews shown at 1600 give render 600,
                            // intent 200, settings 400 and creation 200 ms. The settings figure
                            // includes preview creation as well.
                            long timeToRenderFinished = taskFinishedTime - startTime;
                            long timeToProcessIntent = taskRequestTime - startTime;
                            long timeToDownloadSettings = taskFinishedTime - taskRequestTime;
                            long timeToCreatePreviews = taskEndTime - taskStartTime;
                            ApplicationManager.reportTimingStats(timeToRenderFinished, timeToProcessIntent, timeToDownloadSettings, timeToCreatePreviews, ThemePreviewsScreenFragment.this.funnel);
                            // --- timing stats
                        } catch (Throwable t) {
                        }
                    }
                }).executeOnExecutor(NamedThreadExecutor.getInstance());
            }
        });

        // +++ move ads from theme list to preview screen
        ViewGroup topBanner = null;
        ViewGroup bottomBanner = null;
        // Only a ThemeListActivity host exposes banner containers; any other host leaves both ad
        // slots hidden.
        if (fragmentNavigator instanceof ThemeListActivity) {
            ThemeListActivity activity = (ThemeListActivity) fragmentNavigator;
            topBanner = activity.getMainBannerContainer();
            bottomBanner = activity.getLoaderBannerContainer();
        }
        adBannerTopContainer = findViewById(R.id.ad_banner_top);
        adBannerTopContainer.removeAllViews();
        if (topBanner != null) {
            // A view can have only one parent and addView throws if it already has one, so the
            // banner is detached from the list screen first.
            unlinkFromParent(topBanner);
            adBannerTopContainer.addView(topBanner);
            adBannerTopContainer.setVisibility(View.VISIBLE);
        } else {
            adBannerTopContainer.setVisibility(View.GONE);
        }
        adBannerBottomContainer = findViewById(R.id.ad_banner_bottom);
        adBannerBottomContainer.removeAllViews();
        if (bottomBanner != null) {
            unlinkFromParent(bottomBanner);
            adBannerBottomContainer.addView(bottomBanner);
            adBannerBottomContainer.setVisibility(View.VISIBLE);
        } else {
            adBannerBottomContainer.setVisibility(View.GONE);
        }
        // --- move ads from theme list to preview screen

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final FragmentNavigator fragmentNavigator = getActivitySafe();
                if (fragmentNavigator == null) return;
                StoreItem theme = ThemePreviewsScreenFragment.this.startTheme;
                int position = ThemePreviewsScreenFragment.this.startPosition;
                try {
                    if (ThemePreviewsScreenFragment.this.previews != null) {
                        final Preview tp = previews[discreteScrollView.getCurrentItem()];
                        try {
                            theme = tp.getTheme();
                            position = tp.getPosition();
                        } catch (Throwable t) {
                        }
                    }
                } catch (Throwable t) {
                }
                // With neither previews nor a start theme there is nothing to act on.
                if (theme == null) return;
                if (interstitialLocation != null) {
                    // +++ show the interstitial first, then run the action once it is closed
                    final StoreItem themeToApply = theme;
                    final int positionToApply = position;
                    fragmentNavigator.showInterstitial(interstitialLocation, new TmeInterstitialCallback() {
                        @Override
                        public void onClosed() {
                            // The screen may have been closed while the interstitial was showing.
                            if (getActivitySafe() == null) return;

                            try {
                                action(themeToApply, positionToApply);
                            } catch (Throwable t) {
                            }

                        }
                    });
                } else {
                    try {
                        action(theme, position);
                    } catch (Throwable t) {
                    }
                }
            }
        });
    }

    /**
     * Resolves the item into a ThemePackage and logs two analytics events. It then opens an
     * installed package, installs it in place when this app is the launcher and the type is 1, or
     * starts a direct download or store visit. Items without a package name are ignored. A retry
     * from the download error dialog calls this again, so the events are logged again.
     */
    private void action(StoreItem theme, int position) {
        try {
            final ThemePackage themePackage = ThemePackage.fromInfo(theme);
            if (TextUtils.isEmpty(themePackage.getPackageName()))
                return;

            // +++ log theme event
            String action = "";
            // Types 1 to 3 pick an apply or download label by install state; any other type logs
            // an empty action string.
            if (themePackage.type == 1) {
                action = themePackage.isInstalled() ? "Apply Theme" : "Download Theme";
            } else if (themePackage.type == 2) {
                action = themePackage.isInstalled() ? "Apply Live Wallpaper" : "Download Live Wallpaper";
            } else if (themePackage.type == 3) {
                action = themePackage.isInstalled() ? "Apply Locker" : "Download Locker";
            }
            UberAnalytics.getInstance().logActionEvent("Cross Promo Store", action, themePackage.name);
            // +++ log theme event with details
            String fireBaseEventName = "";
            if (themePackage.type == 1) {
                fireBaseEventName = themePackage.isInstalled() ? "themeApply" : "themeDownload";
            } else if (themePackage.type == 2) {
                fireBaseEventName = themePackage.isInstalled() ? "liveWallpaperApply" : "liveWallpaperDownload";
            } else if (themePackage.type == 3) {
                fireBaseEventName = themePackage.isInstalled() ? "lockerApply" : "lockerDownload";
            } else if (themePackage.type == 4) {
                fireBaseEventName = "wallpaperApply";
            } else if (themePackage.type == 5) {
                fireBaseEventName = themePackage.isInstalled() ? "keyboardApply" : "keyboardDownload";
            } else if (themePackage.type == 6) {
                fireBaseEventName = themePackage.isInstalled() ? "smsApply" : "smsDownload";
            }
            final Bundle b = new Bundle();
            b.putInt("id", themePackage.id);
            b.putString("name", themePackage.name.replaceAll(" ", ""));
            // Keeps only the text after the last underscore of the funnel, because the greedy
            // pattern consumes everything up to it. "home_themes" gives "themes", and a funnel
            // without an underscore such as "default" is kept whole.
            b.putString("category", funnel.replaceAll(".*_", ""));
            b.putString("location", funnel);
            b.putInt("position", position);
            UberAnalytics.getInstance().logEvent(7, fireBaseEventName, b, null);
            // --- log theme event with details


            if (ThemeHelper.isPackageInstalled(themePackage.getPackageName())) {
                // applyLauncherTheme installs the package as this launcher's theme without leaving
                // the app. Other types, or a non-launcher state, open the theme's own app.
                if (amILauncher && themePackage.type == 1) {
                    applyLauncherTheme(themePackage);
                } else {
                    openTheme(themePackage);
                }

            } else {
                // A direct download URL takes priority over the store listing.
                if (!TextUtils.isEmpty(themePackage.downloadUrl)) {
                    downloadTheme(theme, position);
                } else {
                    downloadThemeFromStore(themePackage);
                }
                final Bundle bundle = new Bundle();
                bundle.putInt("themeId", themePackage.id);
                bundle.putString("From", funnel);
                bundle.putInt("pos", position);
                UberAnalytics.getInstance().logEvent(7, "DownloadPromotedTheme", bundle, null);

                // A started download finishes this screen from its callback, once the theme is
                // applied; finishing here would drop that callback.
                if (!TextUtils.isEmpty(themePackage.downloadUrl)) return;
            }
            // Reached after opening, applying or sending the user to the store. Any exception
            // above skips it and leaves the screen open.
            finish();
        } catch (Throwable t) {
        }
    }

    protected void openTheme(ThemePackage themePackage) {
        // Launches the theme package's own launch activity in a new task.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(themePackage.packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Tries the package's store URL first. If no app handles it, it retries with the store's web
     * page built from the package name, and if that also has no handler the failure is only
     * printed.
     */
    protected void downloadThemeFromStore(ThemePackage themePackage) {
        try {
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(themePackage.getStoreUrl()));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + themePackage.packageName));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(webIntent);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Downloads the theme file into the themes directory. On success the file is attached to the
     * package and applied behind a loading dialog, and the screen closes from the apply callback.
     * A non-success status or a missing file shows a dialog whose retry reruns the whole action
     * for the same item and position.
     */
    protected void downloadTheme(final StoreItem storeItem, final int position) {
        final ThemePackage themePackage = ThemePackage.fromInfo(storeItem);
        DownloadTask downloadThemeTask = new DownloadTask(
                context,
                themePackage.downloadUrl,
                ThemeHelper.getThemesDir(),
                true,
                new DownloadTask.DownloadCallback() {
                    @Override
                    public void onDownloadResult(final String status, final String error, final File themeFile) {
                        // The fragment may have been detached during the download, in which case
                        // the result is dropped.
                        final Context context = getContext();
                        if (context == null) return;
                        if (!"success".equalsIgnoreCase(status) || themeFile == null || !themeFile.exists()) {
                            // Show an error dialog.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.download_failed);
                            builder.setMessage(error);
                            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    try {
                                        action(storeItem, position);
                                    } catch (Throwable t) {
                                    }

                                }
                            });
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.show();
                            return;
                        }
                        themePackage.setSourceFile(themeFile);
                        final LoadingDialog loadingDialog = LoadingDialog.showLoading(
                                context,
                                getResources().getString(R.string.changing_theme)
                        );
                        ThemeHelper.applyTheme(getApplicationContext(), themePackage, new Runnable() {
                            @Override
                            public void run() {
                                // notify that the theme changed
                                sendBroadcast(new Intent("android.intent.action.ACTION_THEME_CHANGED"));
                                loadingDialog.dismiss();
                                action.setEnabled(true);
                                finish();
                            }
                        });
                    }
                }
        );
        downloadThemeTask.execute();
    }

    /**
     * Searches the theme history for an entry with the same key and installs that entry instead of
     * the remote description. If several match, the last one wins; with no match, the remote
     * package itself is installed. The button stays disabled and the loading dialog stays shown
     * while the install call runs.
     */
    protected void applyLauncherTheme(final ThemePackage remoteTheme) {
        final LoadingDialog loadingDialog = LoadingDialog.showLoading(
                context,
                getResources().getString(R.string.changing_theme)
        );
        action.setEnabled(false);
        List<ThemePackage> themeHistory = AppPreferences.getThemeHistory();
        ThemePackage localTheme = remoteTheme;
        for (ThemePackage theme : themeHistory) {
            if (theme.getKey().equals(remoteTheme.getKey())) {
                localTheme = theme;
            }
        }
        ThemeHelper.installTheme(localTheme);
        Toast.makeText(context, R.string.theme_applied_confirmation, Toast.LENGTH_SHORT).show();
        loadingDialog.dismiss();
        action.setEnabled(true);
    }


    /**
     * Restyles the toolbar and action button for the centred preview. The guard compares theme
     * ids, so scrolling between images of one theme leaves the title and styling untouched.
     */
    private void setupPreview(int index) {
        final Preview preview = previews[index];
        final StoreItem theme = preview.theme;
        if (theme.id == lastSetupId) return;
        lastSetupId = theme.id;
        setTitle(theme.name);
        // Animates the title colour from fully transparent white to opaque white over 250 ms,
        // fading in the new title.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), 0xFFFFFF, 0xFFFFFFFF);
        colorAnimation.setDuration(250); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (Integer) animator.getAnimatedValue();
                toolbar.setTitleTextColor(color);
            }

        });
        colorAnimation.start();
        // Colour and button style come from the theme's position, so every preview of a theme
        // shares them; position 5, for instance, picks index 1 of both arrays.
        toolbar.setBackgroundColor(backgroundColors[preview.position % backgroundColors.length]);
        int actionBackgroundIndex = preview.position % actionBackgrounds.length;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.theme_preview_action_in);
        action.setBackgroundResource(actionBackgrounds[actionBackgroundIndex]);
        action.startAnimation(animation);
        // An installed package shows the apply label and anything else shows download, the same
        // test the click handler uses.
        int actionTextId = ThemeHelper.isPackageInstalled(theme.getPackageName()) ? R.string.apply_theme : R.string.download;
        action.setText(actionTextId);
    }

    /**
     * Logs which theme and image URL is centred, with the theme's position and the funnel.
     * Failures are swallowed so a logging problem cannot break scrolling.
     */
    private void sendViewPreviewEvent(int index) {
        try {
            final Preview preview = previews[index];
            final StoreItem theme = preview.theme;
            UberAnalytics.getInstance().logThemeEvent(
                    3,
                    "ThemePreviews",
                    ThemePreviewsScreenFragment.this.funnel,
                    theme.id,
                    preview.getUrl(),
                    preview.getPosition()
            );
        } catch (Throwable th) {
        }
    }


    /**
     * The toolbar's home arrow closes this screen; other items are left unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        final FragmentNavigator fragmentNavigator = getActivitySafe();
        if (fragmentNavigator != null) {
            fragmentNavigator.showFragment(null, false);
        }
        return false;
    }

    /**
     * Empties both ad slots, so the moved banner views no longer have a parent in this screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        adBannerTopContainer.removeAllViews();
        adBannerBottomContainer.removeAllViews();
    }

    protected class Adapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_preview, parent, false);
            // +++ set preview width
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Each page is 70% of the screen width, e.g. 756 px on a 1080 px wide display, leaving
            // the remaining width for neighbouring items.
            params.width = (int) (0.7f * displayMetrics.widthPixels);
            v.setLayoutParams(params);
            // --- set preview width
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            // Binding errors are swallowed, so one bad preview leaves a blank page instead of
            // breaking the list.
            try {
                holder.bind(previews[position]);
            } catch (Throwable t) {
            }
        }

        @Override
        public int getItemCount() {
            return previews != null ? previews.length : 0;
        }
    }

    protected static class Holder extends RecyclerView.ViewHolder {

        protected ImageView imageView;

        public Holder(final View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_view);
        }

        public void bind(final Preview preview) {
            TmeNativeImageLoader.loadImage(preview.getUrl(), imageView, false, null);
        }

    }

    /**
     * Builds the Preview array off the main thread and reports it on the main thread through the
     * listener. Nothing is built when the listener is null.
     */
    public static class PreviewCreateTask extends AsyncTask<Void, Void, Void> {

        Output output;
        StoreData storeData;
        StoreData.Category category;
        int startId;
        Listener listener;
        int positionBias;
        int maxNumThemes;

        PreviewCreateTask(StoreData storeData, int maxNumThemes, StoreData.Category category, int startId, int positionBias, Listener listener) {
            this.storeData = storeData;
            this.category = category;
            this.startId = startId;
            this.listener = listener;
            this.positionBias = positionBias;
            this.maxNumThemes = maxNumThemes;
        }

        /**
         * Runs on a background thread, so onTaskStart and onTaskFinish are called off the main
         * thread; here they only record timestamps.
         */
        @Override
        protected Void doInBackground(final Void... params) {
            if (listener == null) return null;
            this.listener.onTaskStart();
            this.output = PreviewCreateTask.fromThemes(storeData, category, maxNumThemes, startId, positionBias);
            this.listener.onTaskFinish();
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            // Delivered on the main thread. previews is null when the category held no theme with
            // previews.
            if (this.listener != null) {
                this.listener.onFinish(this.output.previews, this.output.startPosition);
            }
        }

        /**
         * Walks the category twice with the same filters: the first pass counts previews and finds
         * the start index, and the second fills an array of exactly that size. Both passes must
         * skip the same themes and stop at the same cap, or the array would be sized wrongly.
         * Example: themes A with 2 previews, B with none and C with 3, with startId of C and cap
         * 2, give count 5 and start index 2. A's previews get position bias+0 and C's get bias+1.
         */
        public static PreviewCreateTask.Output fromThemes(StoreData storeData, StoreData.Category category, final int maxNumThemes, final int startId, final int positionBias) {
            final PreviewCreateTask.Output output = new PreviewCreateTask.Output();

            // +++ determine number of previews and start index
            class StartPositionCounter implements CategoryIterator {

                /**
                 * Fields persist across calls for different categories, so counts and the cap
                 * apply to the whole walk, not per category.
                 */
                private int previewCount;
                private int themeCount;

                @Override
                public boolean onCategory(final ThemeCategory c) {
                    for (StoreItem theme : c.list) {
                        if (theme == null) continue;
                        final List<String> previews = theme != null ? theme.previews : null;
                        if (previews == null || previews.size() == 0) continue;
                        // The running preview count before this theme is the index of its first
                        // image. startPosition stays 0 when no theme matches.
                        if (theme.id == startId) {
                            output.startPosition = previewCount;
                        }
                        previewCount += previews.size();
                        themeCount++;
                        // A cap of -1 disables the limit. Otherwise counting stops right after the
                        // theme that reaches the cap, and false is returned to iterate.
                        if (maxNumThemes != -1 && themeCount >= maxNumThemes) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            StartPositionCounter startPositionCounter = new StartPositionCounter();
            storeData.iterate(category, startPositionCounter);
            // No previews leaves output.previews null and startPosition 0.
            if (startPositionCounter.previewCount == 0) return output;

            // +++ create previews
            output.previews = new Preview[startPositionCounter.previewCount];

            class PreviewCollector implements CategoryIterator {

                private int previewIndex;
                private int themeCount;

                @Override
                public boolean onCategory(final ThemeCategory c) {
                    for (StoreItem theme : c.list) {
                        if (theme == null) continue;
                        final List<String> previews = theme != null ? theme.previews : null;
                        if (previews == null || previews.size() == 0) continue;
                        for (String url : theme.previews) {
                            // Position counts only themes that had previews, offset by
                            // positionBias, and is shared by every image of the same theme.
                            output.previews[previewIndex++] = new Preview(theme, url, themeCount + positionBias);
                        }
                        themeCount++;
                        if (maxNumThemes != -1 && themeCount >= maxNumThemes) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            PreviewCollector previewCollector = new PreviewCollector();
            storeData.iterate(category, previewCollector);
            return output;
        }

        /**
         * Result of one run: the flattened previews and the index of the start theme's first
         * preview.
         */
        protected static class Output {
            Preview[] previews;
            int startPosition;
        }

        public interface Listener {
            void onTaskStart();

            void onTaskFinish();

            void onFinish(final Preview[] previews, final int startPosition);
        }

    }


    /**
     * One carousel page: a single image URL, the theme it belongs to, and that theme's biased
     * position among the listed themes.
     */
    public static class Preview {

        protected StoreItem theme;
        protected String url;
        protected int position;

        public Preview(final StoreItem theme, final String url, final int position) {
            this.theme = theme;
            this.url = url;
            this.position = position;
        }

        public StoreItem getTheme() {
            return this.theme;
        }

        public String getUrl() {
            return this.url;
        }

        public int getPosition() {
            return this.position;
        }

    }

}
