/*
 * Runs the home screen activity. onCreate wires the views and buttons, registers for the theme
 * broadcast and starts the theme and smart-folder loads. Those loads, onResume, drops and
 * placements all end in reloadDesktop, which rereads the model, rebuilds the screen list and shows
 * only the current screen. Items fill a countX by countY grid, and widgets sit in a separate layer
 * sized from the same cell arithmetic. Icons come from a shared cache keyed by row id or
 * component; on a miss they are drawn through the current theme. Adding a widget goes through
 * binding, then optional configuration, with pendingWidget and pendingWidgetId carrying the state
 * across activity results.
 */
package com.android.launcher3;

import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.dramerio.dialog.CheckDefaultLauncherDialog;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.android.launcher3.helper.WidgetPreview;
import com.android.launcher3.timmystudios.model.smart_folders.SmartFolderAd;
import com.android.launcher3.timmystudios.utilities.smartfolders.ItemPlacer;
import com.android.launcher3.timmystudios.utilities.smartfolders.SmartFolderLoader;
import com.android.launcher3.util.crosspromo.CrossPromoHost;
import com.android.launcher3.util.crosspromo.adapter.CrossPromoAdapter;
import com.android.launcher3.util.crosspromo.adapter.CrossPromoListener;
import com.android.launcher3.util.crosspromo.tryquiz.QuizFragment;
import com.android.launcher3.widgets.WidgetPackage;
import com.android.launcher3.widgets.WidgetsModel;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.settings.CustomSettingsManager;
import com.evvario.LauncherDetector;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.QuickSettingsActivity;
import com.selteno.launcher.activities.SearchActivity;
import com.selteno.launcher.activities.ThemeListActivity;
import com.selteno.launcher.adapters.MoreAppsAdapter;
import com.selteno.launcher.widgets.appnext.WeatherWidgetProvider;
import com.selteno.launcher.widgets.appnext.WidgetRefresher;
import com.selteno.launcher.cleaner.utils.SystemInfo;
import com.selteno.launcher.model.CustomSettings;
import com.selteno.launcher.model.promo.PromoGroup;
import com.selteno.launcher.model.promo.PromoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The home screen: the desktop grid of the favourites (apps and folders) one screen at a time,
 * with labels in the current theme's font, size and colour and optional badge counts. It starts
 * the smart-folder setup, applies a theme the store queued, reloads on theme changes, opens
 * folders, takes the hidden-apps swipe along its bottom edge and lets items be dragged to another
 * free cell. Above the grid, a strip shows the cross-promo apps of the remote settings (a tap
 * starts the app's quiz); a long press on an empty cell lists the installed widgets by app, and a
 * widget picked there is bound and placed. Under the grid, a row of buttons opens settings, the
 * theme store, the all-apps panel, search, quick settings, the cleaner and the more-apps sheet.
 */
public class Launcher extends FragmentActivity implements CrossPromoHost, DragSource {

    /**
     * Any receipt of this action drops the shared icon cache reference and rebuilds the desktop.
     */
    public static final String ACTION_THEME_CHANGED = "android.intent.action.ACTION_THEME_CHANGED";
    /**
     * The four request codes differ so that onRequestPermissionsResult and onActivityResult can
     * route each result to its flow.
     */
    private static final int CALL_REMINDER_PERMISSION = 114;
    private static final int LOCATION_PERMISSION = 113;
    private static final int REQUEST_BIND_APPWIDGET = 115;
    private static final int REQUEST_CONFIGURE_APPWIDGET = 116;
    /**
     * Identifies this activity's widget host; every widget id allocated in addWidget belongs to
     * this host.
     */
    private static final int APPWIDGET_HOST_ID = 1024;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
     * older activity being destroyed does not clear a newer one.
     */
    private static Launcher launcher;

    private final DragController dragController = new DragController();
    private FrameLayout root;
    private RecyclerView desktopView;
    private FrameLayout widgetLayer;
    private AppWidgetHost appWidgetHost;
    /**
     * Non-null only from addWidget until the widget is placed or refused; onActivityResult ignores
     * results while it is null.
     */
    private WidgetItem pendingWidget;
    /**
     * The widget id allocated for pendingWidget; on refusal it is deleted from the host.
     */
    private int pendingWidgetId;
    /**
     * Replaced by each showCrossPromos call and empty until the remote settings arrive;
     * showMoreApps reads it as it stands.
     */
    private List<PromoItem> moreApps = new ArrayList<>();
    private RecyclerView crossPromoStrip;
    private FrameLayout quizContainer;
    private LinearLayout pageIndicator;
    private LinearLayout screenButtons;
    private ImageView allAppsButton;
    private RecyclerView allAppsView;
    private Folder openFolder;
    private View scrim;
    private CheckDefaultLauncherDialog defaultLauncherDialog;
    /**
     * Read once in onCreate; every cell and position calculation in this class uses its countX and
     * countY.
     */
    private DeviceProfile grid;
    /**
     * Order of the screens as the page dots show them; currentScreen is an index into this list,
     * not a screen id.
     */
    private List<Long> screenIds = new ArrayList<>();
    private int currentScreen;
    /**
     * Non-null while an item is being dragged. It blocks flings and turns the next finger lift on
     * the desktop into a drop.
     */
    private ItemInfo draggedItem;

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cache reference is cleared before the reload, so the reload does not keep the
            // old theme's icons.
            LauncherState.themeCache = null;
            reloadDesktop();
        }
    };

    /**
     * The running home screen, null when there is none.
     */
    public static Launcher getLauncher() {
        return launcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference is published before any view setup.
        launcher = this;
        LauncherAppState.setApplicationContext(this);
        // The application context is handed to LauncherAppState first; then its instance supplies
        // the grid that sizes every layout below.
        grid = LauncherAppState.getInstance().getDeviceProfile();

        root = (FrameLayout) getLayoutInflater().inflate(R.layout.launcher, null);
        setContentView(root);
        crossPromoStrip = root.findViewById(R.id.cross_promo_strip);
        crossPromoStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        desktopView = root.findViewById(R.id.desktop);
        // The column count equals countX, so adapter position p lands on cell (p % countX, p /
        // countX), as ItemAdapter places items.
        desktopView.setLayoutManager(new GridLayoutManager(this, grid.countX));
        // The listener sees touches before the item views do, which lets it take flings and finish
        // drags.
        desktopView.addOnItemTouchListener(new DesktopTouchListener());
        widgetLayer = root.findViewById(R.id.widgets);
        // The host is created once here; it listens for widget updates only between onStart and
        // onStop.
        appWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        pageIndicator = root.findViewById(R.id.page_indicator);
        screenButtons = root.findViewById(R.id.screen_buttons);
        // The ways into the app's other screens.
        addScreenButton(R.id.settings_button, DetailedSettingsActivity.class);
        addScreenButton(R.id.themes_button, ThemeListActivity.class);
        addScreenButton(R.id.search_button, SearchActivity.class);
        addScreenButton(R.id.quick_settings_button, QuickSettingsActivity.class);
        addScreenButton(R.id.boost_button, BoostActivity.class);
        root.findViewById(R.id.more_apps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreApps();
            }
        });
        allAppsButton = root.findViewById(R.id.all_apps_button);
        allAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllApps();
            }
        });
        allAppsView = root.findViewById(R.id.all_apps);
        // The all-apps grid uses the same column count as the desktop.
        allAppsView.setLayoutManager(new GridLayoutManager(this, grid.countX));
        scrim = root.findViewById(R.id.scrim);
        scrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A scrim tap closes whichever overlay is open; each close call also hides the
                // scrim.
                closeFolder();
                closeAllApps();
            }
        });
        quizContainer = root.findViewById(R.id.quiz_container);

        // The theme broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED exists only from API 33, so older systems use the two-argument
            // form.
            registerReceiver(themeReceiver, new IntentFilter(ACTION_THEME_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(themeReceiver, new IntentFilter(ACTION_THEME_CHANGED));
        }

        // When the theme components finish loading in the background, the desktop is drawn again
        // with them.
        ThemeHelper.loadComponentsAsync(this, new Runnable() {
            @Override
            public void run() {
                ThemeHelper.getCurrentTheme();
                // themes whose package or files are gone leave the history
                ThemeHelper.removeUnusedThemes(Launcher.this);
                reloadDesktop();
            }
        });
        // A completed smart-folder load may have added folders, so the desktop is rebuilt.
        SmartFolderLoader.load(this, new SmartFolderLoader.Callback() {
            @Override
            public void onComplete() {
                reloadDesktop();
            }
        });
        // The desktop is drawn at once, before the asynchronous loads above finish, and again as
        // each one completes.
        reloadDesktop();
        loadCrossPromos();
    }

    private void addScreenButton(int id, final Class<?> screen) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button starts its activity through an explicit intent to the class given in
                // onCreate.
                startActivity(new Intent(Launcher.this, screen));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The queued theme is taken before the reload; applyTheme's callback reloads again once
        // the theme is in place.
        applyQueuedTheme();
        reloadDesktop();
        SystemInfo.scheduleDelayedChecks(this);
        // The dialog appears only when another package is the home app, and not a second time
        // while one is still showing.
        if (!getPackageName().equals(LauncherDetector.getHomePackageName(this))
                && (defaultLauncherDialog == null || !defaultLauncherDialog.isShowing())) {
            defaultLauncherDialog = new CheckDefaultLauncherDialog(this);
            defaultLauncherDialog.show();
        }
    }

    /**
     * Applies the theme the store queued with ThemeHelper.installTheme.
     */
    private void applyQueuedTheme() {
        ThemePackage queued = AppPreferences.getThemeToLoad();
        if (queued != null) {
            // The queue is cleared before applying, so a later onResume does not apply the same
            // theme again.
            AppPreferences.setThemeToLoad(null);
            ThemeHelper.applyTheme(this, queued, new Runnable() {
                @Override
                public void run() {
                    reloadDesktop();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The quiz fragment is found by tag and told of the pause; without a quiz nothing happens.
        QuizFragment quiz = findQuiz();
        if (quiz != null) {
            quiz.onHostPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startListening here and stopListening in onStop keep widget views updating only while
        // the activity is visible.
        appWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
        QuizFragment quiz = findQuiz();
        if (quiz != null) {
            quiz.onHostStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        unregisterReceiver(themeReceiver);
        if (defaultLauncherDialog != null) {
            defaultLauncherDialog.dismiss();
        }
        if (launcher == this) {
            launcher = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Home stays; back only closes the quiz or an open folder.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The only back-stack entries added here are quizzes, so popping one also hides the
            // quiz container.
            getSupportFragmentManager().popBackStack();
            onCrossPromoClosed();
        } else if (openFolder != null) {
            closeFolder();
        } else {
            // With no quiz or folder, back hides the all-apps panel and the scrim; when they are
            // already hidden, nothing changes.
            closeAllApps();
        }
    }

    public RecyclerView getDesktopView() {
        return desktopView;
    }

    public DragController getDragController() {
        return dragController;
    }

    /**
     * Reads the favourites again and shows the current screen.
     */
    public void reloadDesktop() {
        LauncherModel model = LauncherAppState.getInstance().getModel();
        model.invalidate(false, true);
        // The screen list is rebuilt from the same item list that is drawn below.
        List<ItemInfo> items = model.getDesktopItems(this);

        // The stored screen ids come first; an item on a screen not in that list adds its id at
        // the end, in item order. Stored [3, 7] with an item on screen 9 gives [3, 7, 9].
        screenIds = ScreenDb.getScreenIds(this);
        for (ItemInfo item : items) {
            if (!screenIds.contains(item.screenId)) {
                screenIds.add(item.screenId);
            }
        }
        // With no screens and no items, screen 0 is added, so currentScreen always has an entry to
        // index.
        if (screenIds.isEmpty()) {
            screenIds.add(0L);
        }
        // Keeps the index in range after screens disappear: index 4 with three screens becomes 2,
        // and with one screen it becomes 0.
        currentScreen = Math.max(0, Math.min(currentScreen, screenIds.size() - 1));
        long screenId = screenIds.get(currentScreen);

        List<ItemInfo> onScreen = new ArrayList<>();
        // Widgets are not cells of the RecyclerView; they are rebuilt on every reload and placed
        // by margins in their own layer.
        widgetLayer.removeAllViews();
        // With a 1080px wide screen and countX 5, cells are 216px wide; a widget with spanX 2 at
        // cellX 1 is then 432px wide with a 216px left margin.
        int cellWidth = getResources().getDisplayMetrics().widthPixels / grid.countX;
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.desktop_cell_height);
        for (ItemInfo item : items) {
            if (item.screenId != screenId) {
                continue;
            }
            if (item instanceof LauncherAppWidgetInfo) {
                int id = ((LauncherAppWidgetInfo) item).appWidgetId;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.spanX * cellWidth, item.spanY * cellHeight);
                params.leftMargin = item.cellX * cellWidth;
                params.topMargin = item.cellY * cellHeight;
                // The view comes from the stored widget id and the provider info the
                // AppWidgetManager now holds for it.
                widgetLayer.addView(appWidgetHost.createView(this, id, AppWidgetManager.getInstance(this).getAppWidgetInfo(id)), params);
            } else {
                // Widgets stay out of this list, so the cells they cover look empty to the
                // adapter; drop checks underWidget for that reason.
                onScreen.add(item);
            }
        }
        // Passing countX * countY puts the adapter in grid mode, which leaves empty cells blank
        // and drops items outside the grid.
        desktopView.setAdapter(new ItemAdapter(onScreen, grid.countX * grid.countY));
        // The page dots: the theme's image for the current screen and for the others.
        ThemePackage theme = ThemeHelper.getCurrentTheme();
        pageIndicator.removeAllViews();
        for (int i = 0; i < screenIds.size(); i++) {
            ImageView dot = new ImageView(this);
            dot.setPadding(8, 8, 8, 8);
            // One dot per screen: the theme's screenNow image for the current screen and
            // screenOther for the rest.
            dot.setImageDrawable((i == currentScreen ? theme.screenNow : theme.screenOther).getDrawable());
            pageIndicator.addView(dot);
        }
        allAppsButton.setImageDrawable(theme.dHome.getDrawable());
        for (int i = 0; i < screenButtons.getChildCount(); i++) {
            // Only TextView children of the button row take the label style; other views are left
            // alone.
            if (screenButtons.getChildAt(i) instanceof TextView) {
                applyLabelStyle((TextView) screenButtons.getChildAt(i));
            }
        }
    }

    /**
     * Opens the all-apps panel over the desktop: every launchable app but this one and the hidden
     * ones, by label, as installed now.
     */
    public void showAllApps() {
        // Hidden entries are matched as "package/activity" strings, built the same way below.
        HashSet<String> hidden = LauncherModel.hiddenComponents();
        final PackageManager pm = getPackageManager();
        List<ItemInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            // This app's own launchable activities never appear in the panel.
            if (!getPackageName().equals(info.activityInfo.packageName)
                    && !hidden.contains(info.activityInfo.packageName + "/" + info.activityInfo.name)) {
                ShortcutInfo app = new ShortcutInfo(new Intent(Intent.ACTION_MAIN).setClassName(info.activityInfo.packageName, info.activityInfo.name), -1);
                app.title = info.loadLabel(pm);
                apps.add(app);
            }
        }
        // Sorted by label ignoring case, so "maps" comes before "Notes".
        Collections.sort(apps, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo a, ItemInfo b) {
                return a.title.toString().compareToIgnoreCase(b.title.toString());
            }
        });
        // A cell count of -1 puts the adapter in list mode: the sorted apps follow each other with
        // no empty cells.
        allAppsView.setAdapter(new ItemAdapter(apps, -1));
        allAppsView.setBackground(ThemeHelper.getCurrentTheme().appFuncMenuBg.getDrawable());
        allAppsView.setVisibility(View.VISIBLE);
        scrim.setVisibility(View.VISIBLE);
    }

    public void closeAllApps() {
        allAppsView.setVisibility(View.GONE);
        scrim.setVisibility(View.GONE);
    }

    /**
     * Shows the screen at the given position of the screen list.
     */
    public void showScreen(int index) {
        // Indexes outside the list and the current index are ignored, so a fling past the last
        // screen changes nothing.
        if (index >= 0 && index < screenIds.size() && index != currentScreen) {
            currentScreen = index;
            reloadDesktop();
        }
    }

    /**
     * Label font, size and colour of the current theme and font settings.
     */
    void applyLabelStyle(TextView label) {
        label.setTypeface(ThemeHelper.getCurrentFont());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeHelper.getCurrentFontSize());
        int color = ThemeHelper.getCurrentFontColor();
        // A fully transparent setting, such as 0, falls back to white so labels stay visible;
        // 0x00FF0000 also becomes white.
        label.setTextColor(Color.alpha(color) == 0 ? Color.WHITE : color);
    }

    public void openFolder(FolderInfo info) {
        // Any folder already open is removed first, so root holds at most one folder view.
        closeFolder();
        scrim.setVisibility(View.VISIBLE);
        // The folder is inflated without being attached, bound while it is detached, and then
        // added on top of root's children.
        openFolder = (Folder) getLayoutInflater().inflate(R.layout.folder, root, false);
        openFolder.bind(info);
        root.addView(openFolder);
    }

    public Folder getOpenFolder() {
        return openFolder;
    }

    public void closeFolder() {
        if (openFolder != null) {
            root.removeView(openFolder);
            openFolder = null;
        }
        // The scrim is hidden even when no folder was open.
        scrim.setVisibility(View.GONE);
    }

    /**
     * A folder's colour changed: its desktop icon is drawn again from the stored folder.
     */
    void onFolderChanged(FolderInfo info) {
        // Only this folder's "item:" key is removed, so only its circle is drawn again in the new
        // colour on the reload.
        LauncherState.getThemeCache().remove(iconKey(info));
        reloadDesktop();
    }

    /**
     * A badge count changed: what shows (desktop, open folder, all-apps panel) is bound again in
     * place, so its badges are read anew.
     */
    public void redrawBadges() {
        // The open folder's list is included only while a folder is open.
        List<RecyclerView> lists = new ArrayList<>(Arrays.asList(desktopView, allAppsView));
        if (openFolder != null) {
            lists.add(openFolder.findViewById(R.id.folder_contents));
        }
        for (RecyclerView list : lists) {
            // Lists that were never given an adapter, such as an unopened all-apps panel, are
            // skipped.
            if (list.getAdapter() != null) {
                // A full rebind calls badgeCountFor again for every visible holder.
                list.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCrossPromoClosed() {
        quizContainer.setVisibility(View.GONE);
    }

    private QuizFragment findQuiz() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(QuizFragment.TAG);
        // The instanceof check also covers a missing fragment, giving null.
        return fragment instanceof QuizFragment ? (QuizFragment) fragment : null;
    }

    /**
     * Fetches the remote settings and shows their cross-promo apps in the strip.
     */
    private void loadCrossPromos() {
        CustomSettingsManager.getInstance().callRemoteSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object result) {
                // Null settings, store data, category lists, groups or item lists are each
                // skipped; with nothing usable, the list stays empty and the strip is hidden.
                final List<PromoItem> items = new ArrayList<>();
                if (result instanceof CustomSettings && ((CustomSettings) result).storeData != null
                        && ((CustomSettings) result).storeData.getMoreAppsCategories() != null) {
                    for (PromoGroup group : ((CustomSettings) result).storeData.getMoreAppsCategories()) {
                        if (group != null && group.getItems() != null) {
                            items.addAll(group.getItems());
                        }
                    }
                }
                // The strip's views are touched only on the UI thread, through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCrossPromos(items);
                    }
                });
            }
        });
    }

    void showCrossPromos(List<PromoItem> items) {
        moreApps = items;
        // The result may arrive after the activity is finishing, or carry no items; in both cases
        // the strip is hidden rather than filled.
        if (isFinishing() || items.isEmpty()) {
            crossPromoStrip.setVisibility(View.GONE);
            return;
        }
        CrossPromoAdapter adapter = new CrossPromoAdapter(items, this);
        adapter.setListener(new CrossPromoListener() {
            @Override
            public void onItemClick(PromoItem item) {
                onCrossPromoClicked(item);
            }
        });
        crossPromoStrip.setAdapter(adapter);
        crossPromoStrip.setVisibility(View.VISIBLE);
    }

    /**
     * The bottom sheet of the remote settings' more-apps items, under its banner.
     */
    public void showMoreApps() {
        // The sheet is built anew from moreApps on each call, so it shows whatever the last promo
        // load gave.
        MoreAppsAdapter adapter = new MoreAppsAdapter();
        adapter.setApps(moreApps);
        View sheet = getLayoutInflater().inflate(R.layout.more_apps_sheet, null);
        RecyclerView list = sheet.findViewById(R.id.more_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheet);
        dialog.show();
    }

    /**
     * An app with questions opens its quiz; any other opens its store page.
     */
    void onCrossPromoClicked(PromoItem item) {
        // A null or empty question list sends the user to the store page.
        if (item.getQuestions() != null && !item.getQuestions().isEmpty()) {
            startQuiz(item);
        } else {
            AppUtils.openMarketUrl(this, item.getMarketUrl());
        }
    }

    public void startQuiz(PromoItem item) {
        QuizFragment quiz = new QuizFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("MORE_APPS_ITEM_EXTRA", item);
        quiz.setArguments(arguments);
        // An open folder is closed before the quiz covers the screen.
        closeFolder();
        quizContainer.setVisibility(View.VISIBLE);
        // The tag is what findQuiz looks up, and the back-stack entry is what onBackPressed pops.
        // commitAllowingStateLoss avoids the exception that commit throws after the state has been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .add(quizContainer.getId(), quiz, QuizFragment.TAG)
                .addToBackStack(QuizFragment.TAG)
                .commitAllowingStateLoss();
    }

    /**
     * The installed widgets grouped by app, the widgets of hidden apps left out.
     */
    public WidgetsModel loadWidgets() {
        final Set<String> hiddenPackages = new HashSet<>();
        for (String component : LauncherModel.hiddenComponents()) {
            // The package is the text before the first slash: "a.b/a.b.Main" gives "a.b".
            hiddenPackages.add(component.substring(0, component.indexOf('/')));
        }
        final PackageManager pm = getPackageManager();
        WidgetsModel model = new WidgetsModel(this, new WidgetLoader() {
            @Override
            public void load(String packageName, WidgetPreview preview, boolean immediately, WidgetPackage widgetPackage) {
                try {
                    // If the application info cannot be read at all, the catch below falls back to
                    // the package name as the title.
                    widgetPackage.title = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
                    widgetPackage.icon = pm.getApplicationIcon(packageName);
                } catch (Exception e) {
                    // the label is kept when only the icon cannot be had
                    if (widgetPackage.title == null) {
                        widgetPackage.title = packageName;
                    }
                }
                // The preview is set whether or not the label and icon lookups succeeded.
                widgetPackage.preview = preview;
            }
        }, new WidgetFilter() {
            @Override
            public boolean accept(ComponentName componentName) {
                // Providers from packages of hidden apps are filtered out.
                return !hiddenPackages.contains(componentName.getPackageName());
            }
        });
        ArrayList<Object> items = new ArrayList<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (manager != null) {
            int cellWidth = getResources().getDisplayMetrics().widthPixels / grid.countX;
            // Before layout the desktop height is 0; the max makes it 1, giving a cell height of
            // 0. The next line then uses the cell width, making the cells square. A 1500px desktop
            // with countY 5 gives 300px.
            int cellHeight = Math.max(1, desktopView.getHeight()) / grid.countY;
            for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
                items.add(new WidgetItem(info, cellWidth, cellHeight > 1 ? cellHeight : cellWidth));
            }
        }
        // Every installed provider is handed over; the filter above decides which ones the model
        // keeps.
        model.setItems(items);
        return model;
    }

    /**
     * Lists the widget apps, each with its number of widgets.
     */
    public void showWidgets() {
        final WidgetsModel model = loadWidgets();
        // Row i describes package i, so the tapped index maps straight back to that package's
        // widgets.
        String[] rows = new String[model.getPackageCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row reads as the app's title followed by its widget count, such as "Clock (3)".
            rows[i] = model.getPackage(i).title + " (" + model.getItemsForPackage(i).size() + ")";
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.widgets)
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showWidgets(model.getItemsForPackage(which));
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Lists one app's widgets; a tap adds the widget.
     */
    private void showWidgets(final List<Object> widgets) {
        String[] rows = new String[widgets.size()];
        for (int i = 0; i < rows.length; i++) {
            // The provider's label, read from its package through the PackageManager.
            rows[i] = ((WidgetItem) widgets.get(i)).info.loadLabel(getPackageManager());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.widgets)
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addWidget((WidgetItem) widgets.get(which));
                    }
                })
                .show();
    }

    /**
     * Binds a new widget id to the widget's provider, through the system's request when binding
     * is not allowed yet, then has the widget configured when it asks for it, and places it.
     */
    public void addWidget(WidgetItem widget) {
        pendingWidget = widget;
        // Each add allocates a fresh id, which onActivityResult deletes if the user declines.
        pendingWidgetId = appWidgetHost.allocateAppWidgetId();
        // When binding is already permitted, no system screen appears; otherwise the bind
        // request's result comes back under REQUEST_BIND_APPWIDGET.
        if (AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(pendingWidgetId, widget.provider)) {
            configureWidget();
        } else {
            startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, widget.provider), REQUEST_BIND_APPWIDGET);
        }
    }

    private void configureWidget() {
        // Only providers that declare a configure activity get one; its result returns under
        // REQUEST_CONFIGURE_APPWIDGET.
        if (pendingWidget.info.configure != null) {
            startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setComponent(pendingWidget.info.configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId), REQUEST_CONFIGURE_APPWIDGET);
        } else {
            placeWidget();
        }
    }

    /**
     * The bound widget goes on the desktop at a free cell of its span.
     */
    private void placeWidget() {
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(pendingWidgetId);
        // The span and the weather check are taken from pendingWidget before it is cleared.
        info.spanX = pendingWidget.spanX;
        info.spanY = pendingWidget.spanY;
        boolean weather = pendingWidget.provider.equals(new ComponentName(this, WeatherWidgetProvider.class));
        pendingWidget = null;
        ItemPlacer.placeItem(this, info, -1, -1, -1, -1, -1, -1, -1, -1);
        // The reload puts the new widget's view into the widget layer.
        reloadDesktop();
        if (weather) {
            // the weather widget needs the location
            AppPreferences.setWeatherWidgetApplied(true);
            com.selteno.launcher.utilities.AppUtils.checkLocationPermission(this, LOCATION_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, or results that arrive with no widget pending, are ignored.
        if (pendingWidget == null || (requestCode != REQUEST_BIND_APPWIDGET && requestCode != REQUEST_CONFIGURE_APPWIDGET)) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // declined: the id is given back and nothing is placed
            appWidgetHost.deleteAppWidgetId(pendingWidgetId);
            pendingWidget = null;
        } else if (requestCode == REQUEST_BIND_APPWIDGET) {
            configureWidget();
        } else {
            placeWidget();
        }
    }

    /**
     * The call-reminder alert's button: turns the reminder on, asking first for the permissions
     * it needs.
     */
    public void onCallReminderAction() {
        // If the contact permissions are already held, the reminder is turned on at once;
        // otherwise it is turned on from onRequestPermissionsResult.
        if (com.selteno.launcher.utilities.AppUtils.checkContactPermissions(this)) {
            AppPreferences.setCallReminderEnabled(true);
            Toast.makeText(this, R.string.call_reminder_activated, Toast.LENGTH_SHORT).show();
        } else {
            // The answer arrives in onRequestPermissionsResult under CALL_REMINDER_PERMISSION.
            requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.READ_CONTACTS,
            }, CALL_REMINDER_PERMISSION);
        }
    }

    /**
     * Location was refused: the weather widget, which needs it, is turned off.
     */
    public void onLocationPermissionDenied() {
        AppPreferences.setWeatherWidgetApplied(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted means at least one result and every result granted. An empty array, which a
        // cancelled request gives, counts as refused, and [GRANTED, DENIED] is refused too.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == CALL_REMINDER_PERMISSION) {
            if (granted) {
                AppPreferences.setCallReminderEnabled(true);
                Toast.makeText(this, R.string.call_reminder_activated, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == LOCATION_PERMISSION) {
            if (granted) {
                // With location granted, the widgets are refreshed.
                WidgetRefresher.refresh(this);
            } else {
                onLocationPermissionDenied();
            }
        }
    }

    void onItemClicked(ItemInfo item) {
        // Folders open in place; a shortcut without an intent does nothing.
        if (item instanceof FolderInfo) {
            openFolder((FolderInfo) item);
        } else if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent != null) {
            // The stored intent is copied, so adding NEW_TASK does not change the item's own
            // intent.
            Intent intent = new Intent(((ShortcutInfo) item).intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                // When the activity cannot be started, only the item's title is shown as a toast.
                Toast.makeText(this, String.valueOf(item.title), Toast.LENGTH_SHORT).show();
            }
        }
    }

    void onItemLongClicked(ItemInfo item) {
        // Only desktop items can be dragged; the item is kept in draggedItem until the touch
        // listener sees the finger lift.
        if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            draggedItem = item;
            dragController.startDrag(this, item, DragController.DRAG_ACTION_MOVE);
        } else if (item.id < 0) {
            // an app of the all-apps panel goes on the desktop, at the first free cell
            ShortcutInfo shortcut = new ShortcutInfo(((ShortcutInfo) item).intent, -1);
            shortcut.title = item.title;
            // The new shortcut is placed and the panel closed, and the reload shows the shortcut
            // on the desktop.
            ItemPlacer.placeItem(this, shortcut, -1, -1, -1, -1, -1, -1, -1, -1);
            closeAllApps();
            reloadDesktop();
        }
    }

    /**
     * Puts the dragged item on the cell under the finger when that cell is free.
     */
    private void drop(float x, float y) {
        ItemInfo item = draggedItem;
        // draggedItem is cleared first, so the drag is over whatever the checks below decide.
        draggedItem = null;
        // The coordinates come from the desktop's own touch events, so they are relative to
        // desktopView.
        View child = desktopView.findChildViewUnder(x, y);
        if (item != null && child != null) {
            int position = desktopView.getChildAdapterPosition(child);
            ItemAdapter adapter = (ItemAdapter) desktopView.getAdapter();
            // Only an empty cell not covered by a widget accepts the item. With countX 5, position
            // 12 is cell (2, 2).
            if (position != RecyclerView.NO_POSITION && adapter != null && adapter.getItem(position) == null
                    && !underWidget(position % grid.countX, position / grid.countX)) {
                item.cellX = position % grid.countX;
                item.cellY = position / grid.countX;
                // Only the cell changes; the item stays on its screen, since flings are blocked
                // during a drag.
                ScreenDb.updateItemInDatabase(this, item);
            }
        }
        // Listeners are told that the drag ended, and the desktop is redrawn whether or not the
        // item moved.
        dragController.endDrag();
        reloadDesktop();
    }

    /**
     * True when a widget of the current screen covers the cell.
     */
    private boolean underWidget(int cellX, int cellY) {
        // The model is read on each call and only widgets on the current screen's id count. A
        // widget at (1, 0) with span 2 by 2 covers x 1 to 2 and y 0 to 1.
        for (ItemInfo item : LauncherAppState.getInstance().getModel().getDesktopItems(this)) {
            if (item instanceof LauncherAppWidgetInfo && item.screenId == screenIds.get(currentScreen)
                    && cellX >= item.cellX && cellX < item.cellX + item.spanX && cellY >= item.cellY && cellY < item.cellY + item.spanY) {
                return true;
            }
        }
        return false;
    }

    private static String iconKey(ItemInfo item) {
        // apps of the all-apps panel have no row
        return item.id < 0 ? "app:" + ((ShortcutInfo) item).intent.getComponent() : "item:" + item.id;
    }

    Drawable iconFor(ItemInfo item) {
        String key = iconKey(item);
        // The cache is shared, so an icon is drawn once per key until its entry is removed or the
        // theme broadcast drops the cache.
        Drawable icon = LauncherState.getThemeCache().get(key);
        if (icon == null) {
            icon = loadIcon(item);
            LauncherState.getThemeCache().put(key, icon);
        }
        return icon;
    }

    private Drawable loadIcon(ItemInfo item) {
        int size = grid.iconSize;
        if (item instanceof FolderInfo) {
            // A folder's icon is a circle in the folder's colour with a white ring size / 24
            // pixels wide, at least 1: a size of 144 gives 6 and 20 gives 1.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setSize(size, size);
            circle.setColor(Folder.backgroundColor(this, ((FolderInfo) item).color));
            circle.setStroke(Math.max(1, size / 24), Color.WHITE);
            return circle;
        }
        ShortcutInfo shortcut = (ShortcutInfo) item;
        PackageManager pm = getPackageManager();
        if (shortcut.iconUrl != null) {
            // An item with an icon URL is first drawn from its saved file under files/ad_icons; a
            // missing or unreadable file falls through to the app icon.
            File file = new File(new File(getFilesDir(), "ad_icons"), String.valueOf(SmartFolderAd.iconFileName(shortcut.iconUrl)));
            Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            if (bitmap != null) {
                return new BitmapDrawable(getResources(), bitmap);
            }
        }
        ComponentName component = shortcut.intent != null ? shortcut.intent.getComponent() : null;
        if (component == null) {
            // Without a component there is nothing to theme, so the plain default icon is
            // returned.
            return pm.getDefaultActivityIcon();
        }
        // First the activity's icon, then the app's icon, and if both lookups fail, the default
        // icon set here.
        Drawable icon = pm.getDefaultActivityIcon();
        try {
            icon = pm.getActivityIcon(component);
        } catch (Exception ignored) {
            try {
                icon = pm.getApplicationIcon(component.getPackageName());
            } catch (Exception ignoredToo) {
            }
        }
        return themedIcon(component, icon);
    }

    /**
     * The app's icon as the current theme draws it: the theme's own icon for the component, else
     * the app's icon over the theme's icon back, masked by its icon mask, under its icon upon.
     */
    private Drawable themedIcon(ComponentName component, Drawable icon) {
        ThemePackage theme = ThemeHelper.getCurrentTheme();
        String key = component.flattenToString();
        // The theme's own drawable is looked up only for components registered in
        // componentDrawables; a null result falls through to the layered icon.
        Drawable own = ThemeHelper.componentDrawables.containsKey(key) ? theme.getDrawable(key) : null;
        if (own != null) {
            return own;
        }
        Drawable back = theme.iconBack.getDrawable();
        Drawable mask = theme.iconMask.getDrawable();
        Drawable upon = theme.iconUpon.getDrawable();
        // A theme with no back, mask or upon leaves the app's icon untouched.
        if (back == null && mask == null && upon == null) {
            return icon;
        }
        Bitmap masked = toBitmap(icon);
        if (mask != null) {
            Paint paint = new Paint();
            // With DST_OUT, the icon keeps its pixels only where the mask is transparent, so the
            // mask's opaque areas are cut out of the icon.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            new Canvas(masked).drawBitmap(toBitmap(mask), 0, 0, paint);
        }
        // Layers, bottom to top: back, masked icon, upon. A missing layer becomes an empty bitmap
        // and adds nothing.
        Bitmap result = toBitmap(back);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(masked, 0, 0, null);
        canvas.drawBitmap(toBitmap(upon), 0, 0, null);
        return new BitmapDrawable(getResources(), result);
    }

    private Bitmap toBitmap(Drawable drawable) {
        // Every layer is rendered at the same square iconSize, so drawing all of them at (0, 0)
        // lines them up.
        Bitmap bitmap = Bitmap.createBitmap(grid.iconSize, grid.iconSize, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, grid.iconSize, grid.iconSize);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * The item's title; for an app stored without one, its activity's label.
     */
    CharSequence titleFor(ItemInfo item) {
        if ((item.title == null || item.title.length() == 0) && item instanceof ShortcutInfo
                && ((ShortcutInfo) item).intent != null && ((ShortcutInfo) item).intent.getComponent() != null) {
            PackageManager pm = getPackageManager();
            try {
                // The label is stored into item.title, so later binds skip the lookup; a failed
                // lookup leaves the title as it was.
                item.title = pm.getActivityInfo(((ShortcutInfo) item).intent.getComponent(), 0).loadLabel(pm);
            } catch (Exception ignored) {
            }
        }
        return item.title;
    }

    /**
     * The badge count of an app shortcut, or 0 when badges are off or there is none.
     */
    int badgeCountFor(ItemInfo item) {
        if (!AppPreferences.isBadgesEnabled() || !(item instanceof ShortcutInfo) || ((ShortcutInfo) item).intent == null) {
            return 0;
        }
        ComponentName component = ((ShortcutInfo) item).intent.getComponent();
        if (component == null) {
            return 0;
        }
        // The activity's own count is read first; a negative value falls back to the package
        // count. Activity -1 with package 3 gives 3, and negatives end as 0.
        int count = AppPreferences.getBadgeCount(AppPreferences.combineWithSlash(component.getPackageName(), component.getClassName()));
        if (count < 0) {
            count = AppPreferences.getBadgeCount(component.getPackageName());
        }
        return Math.max(0, count);
    }

    /**
     * Shows items as icons with labels. With a cell count, position p is the grid cell
     * (p % countX, p / countX) and empty cells stay blank; without one, items follow each other.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        /**
         * In grid mode the array has one slot per cell, with null for empty cells; in list mode it
         * holds the items in order.
         */
        private final ItemInfo[] cells;

        ItemAdapter(List<ItemInfo> items, int cellCount) {
            if (cellCount > 0) {
                cells = new ItemInfo[cellCount];
                for (ItemInfo item : items) {
                    // With countX 5, cell (2, 3) is position 17. An item is skipped if its cellX
                    // is outside the columns, which would wrap it to another row, if its position
                    // is outside the grid, or if an earlier item already holds the cell.
                    int position = item.cellY * grid.countX + item.cellX;
                    if (item.cellX >= 0 && item.cellX < grid.countX && position >= 0 && position < cellCount && cells[position] == null) {
                        cells[position] = item;
                    }
                }
            } else {
                cells = items.toArray(new ItemInfo[0]);
            }
        }

        ItemInfo getItem(int position) {
            // In grid mode a null here means an empty cell; drop relies on that.
            return cells[position];
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.launcher_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(cells[position]);
        }

        @Override
        public int getItemCount() {
            return cells.length;
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView badge;
        final TextView label;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            badge = view.findViewById(R.id.badge);
            label = view.findViewById(R.id.label);
        }

        void bind(final ItemInfo item) {
            if (item == null) {
                // Holders are recycled, so an empty cell clears everything a previous item set on
                // it.
                icon.setImageDrawable(null);
                label.setText(null);
                badge.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
                // A long press on an empty cell opens the widget list.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showWidgets();
                        return true;
                    }
                });
                return;
            }
            icon.setImageDrawable(iconFor(item));
            label.setText(titleFor(item));
            applyLabelStyle(label);
            int count = badgeCountFor(item);
            // The count text is set even while the badge is hidden.
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            badge.setText(String.valueOf(count));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClicked(item);
                    return true;
                }
            });
        }
    }

    /**
     * Flings switch screens; while an item is dragged, lifting the finger drops it.
     */
    private class DesktopTouchListener extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector detector = new GestureDetector(Launcher.this, this);

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // No screen changes during a drag, and flings that are more vertical than horizontal
            // are left alone.
            if (draggedItem != null || Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            }
            // A leftward fling (negative velocityX) goes to the next screen and a rightward one to
            // the previous; showScreen ignores indexes out of range.
            showScreen(currentScreen + (velocityX < 0 ? 1 : -1));
            return true;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (draggedItem != null && (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)) {
                // Returning true keeps the lift from reaching the item views, so a drop is not
                // also taken as a click.
                drop(e.getX(), e.getY());
                return true;
            }
            // The detector returns true only when onFling handled a fling, so other touches still
            // reach the items.
            return detector.onTouchEvent(e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
