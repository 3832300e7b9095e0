/*
 * Shows up to ten theme previews in a swipeable pager and lets the user download and apply the one
 * on screen. onActivityCreated runs init, which wires the pager, its adapter and the host's banner
 * views, and then loadData, which fetches settings in the background and refills dataList and
 * themeList together before notifying the adapter. Each adapter notification also rebuilds the
 * radio-button page indicators. Submitting downloads the current page's theme, applies it,
 * broadcasts a theme change and restarts the launcher in a fresh task. onThemeClicked is a second
 * path: it applies or opens an installed package, or else downloads it or sends the user to its
 * store page.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.dramerio.dialog.LoadingDialog;
import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.DownloadTask;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.ThemeListActivity;
import com.selteno.launcher.custom_views.ThemeStaticPreviewView;
import com.selteno.launcher.model.CustomSettings;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.BaseFragment;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.wang.avi.AVLoadingIndicatorView;

import util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * dataList and themeList are filled in step, so index i in both refers to the same theme. The
 * pager, the indicators and the submit button all read them by the pager's current position.
 */
public class SelectDefaultThemeScreenFragment extends BaseFragment
{

    /**
     * type selects how pages map to themes in instantiateThemeItem. The list type maps page i to
     * theme i, while any other value shows theme 0's details on every page.
     */
    public final static int TYPE_THEME_LIST = 1;
    public final static int TYPE_SINGLE_THEME = 2;

    public int type = TYPE_THEME_LIST;
    /**
     * Large preview URLs, one per kept theme; its size is the page count and the indicator count.
     */
    ArrayList<String> dataList;
    ArrayList<ThemePackage> themeList;

    ViewPager viewPager;
    RadioGroup pageIndicatorContainer;
    Button submitBtn;

    ViewPagerAdapter adapter;
    /**
     * Drawable applied to every indicator button whenever the adapter is notified.
     */
    int pageIndicatorResource = R.drawable.btn_theme_preview_page_indicator;
    /**
     * Slots that receive the host activity's banner views; onPause empties them so those views are
     * detached again.
     */
    ViewGroup adBannerTopContainer, adBannerBottomContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in the inherited layout field as well as returned to the framework.
        layout = inflater.inflate(R.layout.activity_select_default_theme, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Created here, before onActivityCreated calls init and loadData, which both read these
        // lists.
        dataList = new ArrayList<>();
        themeList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        FragmentNavigator parent = getActivitySafe();
        ThemeListActivity activity = null;
        // Only a ThemeListActivity host supplies banner views; any other host leaves activity
        // null, so init hides both banner slots.
        if(parent != null && parent instanceof ThemeListActivity){
            activity = (ThemeListActivity) parent;
        }
        // init must run first, because the loadData callback calls viewPager.getAdapter().
        init(activity);
        loadData();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A view can have only one parent, so removing the banners here lets the same views be
        // attached elsewhere while this screen is paused.
        adBannerTopContainer.removeAllViews();
        adBannerBottomContainer.removeAllViews();
    }

    public void init(ThemeListActivity activity)
    {
        Context context = getContext();
        // Without a context every view field stays unset and the method returns early.
        if (context == null)
        {
            return;
        }

        ViewGroup bannerContainer = null;
        ViewGroup loaderBannerContainer = null;

        if(activity != null){
            bannerContainer = activity.getMainBannerContainer();
            loaderBannerContainer = activity.getLoaderBannerContainer();
        }

        viewPager = findViewById(R.id.viewPager);
        pageIndicatorContainer = findViewById(R.id.pageIndicatorContainer);
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSubmitBtnPressed(v);
            }
        });

        adapter = new ViewPagerAdapter(context, activity);
        viewPager.setAdapter(adapter);

        // With a margin of 40 px, each side gets 40 px of padding and pages sit 20 px apart.
        // Turning off clipToPadding lets neighbouring pages show inside that padding.
        int margin = getResources().getDimensionPixelSize(R.dimen.theme_preview_item_margin);
        viewPager.setPageMargin(margin / 2);
        viewPager.setPadding(margin, 0, margin, 0);
        viewPager.setClipToPadding(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // The indicator is synced before the page is logged, and both happen on every
                // selection.
                updatePageIndicators();
                setVisiblePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // The listener fires only when a new page is selected, so the first page is logged here
        // once.
        setVisiblePage(0);

        //BANNER
        adBannerTopContainer = findViewById(R.id.ad_banner_top);
        adBannerTopContainer.removeAllViews();
        if (bannerContainer != null)
        {
            // addView rejects a view that already has a parent, so the banner is detached from its
            // previous container first.
            unlinkFromParent(bannerContainer);
            adBannerTopContainer.addView(bannerContainer);
            adBannerTopContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE, unlike INVISIBLE, frees the space an empty slot would take.
            adBannerTopContainer.setVisibility(View.GONE);
        }

        adBannerBottomContainer = findViewById(R.id.ad_banner_bottom);
        adBannerBottomContainer.removeAllViews();
        if (loaderBannerContainer != null)
        {
            unlinkFromParent(loaderBannerContainer);
            adBannerBottomContainer.addView(loaderBannerContainer);
            adBannerBottomContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            adBannerBottomContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends analytics event for page change
     */
    protected void setVisiblePage(int pos)
    {
        // Each call logs one event carrying the zero-based page index under "screen".
        Bundle params = new Bundle();
        params.putInt("screen", pos);
        UberAnalytics.getInstance().logEvent(7, "ThemePreviews", params, null);
    }

    /**
     * Loads data from the server and updates the ViewPager
     */
    void loadData()
    {
        final Context context = getContext();
        if (context == null)
        {
            return;
        }

        // When offline, a non-cancelable dialog blocks the screen, and its only button re-runs
        // loadData from the top, including this network check.
        if (!LauncherState.isNetworkAvailable(context))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.no_internet_connection));
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    loadData();
                }
            });
            builder.show();
            return;
        }

        // The loading dialog stays up until the settings callback below dismisses it.
        final LoadingDialog loadingDialog = LoadingDialog.showLoading(context, getResources().getString(R.string.loading));

        // The settings arrive asynchronously as a plain Object and are cast before use.
        getCustomSettings(new TmeResultCallback()
        {
            @Override
            public void onResult(Object o)
            {
                applySettings((TmeCustomSettings) o);
            }

            public void applySettings(final TmeCustomSettings tmeSettings)
            {
                Context context = getContext();
                // The fragment may have lost its host or context while the request ran, and then
                // nothing is updated.
                if (getActivitySafe() == null || context == null)
                {
                    return;
                }

                {
                    // Null settings leave both lists as they were, but the dialog is still
                    // dismissed and the empty check below still runs.
                    if (tmeSettings != null)
                    {
                        CustomSettings settings = (CustomSettings) tmeSettings;

                        // Both lists are cleared so a retry does not append the same themes a
                        // second time.
                        dataList.clear();
                        themeList.clear();

                        int count = 0;

                        final List<StoreItem> themes = settings.storeData.getAllThemes();

                        for (StoreItem info : themes)
                        {
                            // Only store items with a non-empty download URL are kept, because
                            // submitting downloads from that URL.
                            if (info.downloadUrl != null && info.downloadUrl.length() > 0)
                            {
                                ThemePackage theme = ThemePackage.fromInfo(info);
                                themeList.add(theme);
                                dataList.add(theme.getLargePreviewUrl());

                                count++;
                            }

                            // Only kept items raise count, but the check runs after every item.
                            // With twelve items that all have URLs, count reaches 10 after the
                            // tenth, 10 > 9 breaks the loop, and at most ten pages ever exist.
                            if (count > 9)
                            {
                                break;
                            }
                        }


                        // The adapter's overridden notifyDataSetChanged also rebuilds the page
                        // indicators.
                        viewPager.getAdapter().notifyDataSetChanged();
                    }

                    loadingDialog.dismiss();

                    // Reached both for an empty store list and for null settings with no earlier
                    // data. Retry reloads everything.
                    if (dataList.size() == 0)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage(getResources().getString(R.string.server_response_empty));
                        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                loadData();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Creates page indicators and puts them to RadioGroup
     *
     * @param drawable Resource
     */
    void loadPageIndicators(int drawable)
    {
        // Dimensions are truncated to whole pixels.
        int width = (int) getResources().getDimension(R.dimen.theme_preview_page_indicator_width);
        int height = (int) getResources().getDimension(R.dimen.theme_preview_page_indicator_height);
        int marginLeft = (int) getResources().getDimension(R.dimen.theme_preview_page_indicator_padding_left_right);

        pageIndicatorContainer.removeAllViews();

        final int count = dataList.size();
        for (int i = 0; i < count; i++)
        {
            // Inflated without a parent. addView then gives the button default RadioGroup layout
            // params, which is why the cast on the next lines finds params to adjust.
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.select_launcher_theme_page_indicator, null);
            // The first indicator starts checked, matching a freshly built pager's first page.
            rb.setChecked(i == 0);
            pageIndicatorContainer.addView(rb);
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rb.getLayoutParams();
            params.width = width;
            params.height = height;
            params.setMargins(marginLeft, 0, marginLeft, 0);
            rb.setLayoutParams(params);
            rb.setBackground(getResources().getDrawable(drawable));
        }

        pageIndicatorContainer.invalidate();
    }

    void updatePageIndicators()
    {
        // Checks only the button whose index equals the pager's current item and clears all the
        // others.
        int count = pageIndicatorContainer.getChildCount();
        for (int i = 0; i < count; i++)
        {
            RadioButton rb = (RadioButton) pageIndicatorContainer.getChildAt(i);
            rb.setChecked(i == viewPager.getCurrentItem());
        }
    }

    /**
     * Applies selected theme
     */
    public void onSubmitBtnPressed(View v)
    {
        final Context context = getContext();
        if (context == null)
        {
            return;
        }

        // Unlike the load dialog, this one can be cancelled. Retry passes null as the view, which
        // the method never reads.
        if (!LauncherState.isNetworkAvailable(context))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.no_internet_connection);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    onSubmitBtnPressed(null);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return;
        }

        //Applying theme
        if (themeList.size() > 0)
        {
            // The current page index selects the theme, which relies on page i showing theme i.
            final ThemePackage theme = themeList.get(viewPager.getCurrentItem());
            // loadData keeps only themes with URLs, and this check repeats that rule before
            // downloading.
            if (theme.downloadUrl != null && theme.downloadUrl.length() > 0)
            {
                DownloadTask task = new DownloadTask(context, theme.downloadUrl, ThemeHelper.getThemesDir(), true,
                        new DownloadTask.DownloadCallback()
                {
                    @Override
                    public void onDownloadResult(String status, String message, File file)
                    {
                        Context context = getContext();
                        // The download can finish after the fragment is detached, and in that case
                        // the result is ignored.
                        if (getActivitySafe() == null || context == null)
                        {
                            return;
                        }

                        // Success needs the status string "success" in any letter case and an
                        // existing file. Anything else shows the failure dialog with the task's
                        // message.
                        if ("success".equalsIgnoreCase(status) && file != null && file.exists())
                        {
                            //Installing selected theme
                            {
                                // The downloaded file becomes the theme's source, and the theme is
                                // flagged as default before it is applied.
                                theme.setSourceFile(file);
                                theme.isDefault = true;

                                final LoadingDialog loadingDialog = LoadingDialog.showLoading(context, getResources().getString(R.string.changing_theme));

                                // applyTheme gets the application context, which outlives this
                                // fragment, while the Runnable re-checks the fragment before
                                // touching UI.
                                ThemeHelper.applyTheme(getApplicationContext(), theme, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Context context2 = getContext();
                                        if (getActivitySafe() == null || context2 == null)
                                        {
                                            return;
                                        }

                                        loadingDialog.dismiss();

                                        // The change is broadcast before the launcher is started.
                                        // NEW_TASK with CLEAR_TASK discards the current task so
                                        // the launcher becomes its root, and this screen then
                                        // finishes.
                                        SelectDefaultThemeScreenFragment.this.sendBroadcast(new Intent("android.intent.action.ACTION_THEME_CHANGED"));
                                        Intent intent = new Intent(context2, Launcher.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                        else
                        {
                            // Retry restarts the whole submit, network check included, for the
                            // same current page.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.download_failed);
                            builder.setMessage(message);
                            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    onSubmitBtnPressed(null);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.show();
                        }
                    }
                });
                task.execute();
            }
        }
    }

    /**
     * Handles media preview click
     *
     * @param theme      ThemePackage
     * @param from       Location identifier for the theme
     * @param posInModel Item position in model
     */
    public void onThemeClicked(ThemePackage theme, String from, int posInModel)
    {
        //if the package name is epty then no need to proceed
        if (TextUtils.isEmpty(theme.getPackageName()))
        {
            // A theme with no package name is dropped before any analytics are logged.
            return;
        }

        // Labels exist only for types 1 to 3; any other type logs an empty label.
        String label = "";

        if (theme.type == 1)
        {
            label = theme.isInstalled() ? "Apply Theme" : "Download Theme";
        }
        else if (theme.type == 2)
        {
            label = theme.isInstalled() ? "Apply Live Wallpaper" : "Download Live Wallpaper";
        }
        else if (theme.type == 3)
        {
            label = theme.isInstalled() ? "Apply Locker" : "Download Locker";
        }

        UberAnalytics.getInstance().logActionEvent("Cross Promo Store", label, theme.name);

        // Event names cover types 1 to 6. Type 4 always logs an apply event, whatever its install
        // state.
        String acEvent = "";

        if (theme.type == 1)
        {
            acEvent = theme.isInstalled() ? "themeApply" : "themeDownload";
        }
        else if (theme.type == 2)
        {
            acEvent = theme.isInstalled() ? "liveWallpaperApply" : "liveWallpaperDownload";
        }
        else if (theme.type == 3)
        {
            acEvent = theme.isInstalled() ? "lockerApply" : "lockerDownload";
        }
        else if (theme.type == 4)
        {
            acEvent = "wallpaperApply";
        }
        else if (theme.type == 5)
        {
            acEvent = theme.isInstalled() ? "keyboardApply" : "keyboardDownload";
        }
        else if (theme.type == 6)
        {
            acEvent = theme.isInstalled() ? "smsApply" : "smsDownload";
        }

        Bundle params = new Bundle();
        params.putInt("id", theme.id);
        // Spaces are removed from the name, so "Dark Blue" becomes "DarkBlue". The greedy ".*_"
        // strips everything up to the last underscore, so "home_top_theme" gives a category of
        // "theme", and a value with no underscore is kept whole.
        params.putString("name", theme.name.replaceAll(" ", ""));
        params.putString("category", from.replaceAll(".*_", ""));
        params.putString("location", from);
        params.putInt("position", posInModel);

        UberAnalytics.getInstance().logEvent(7, acEvent, params, null);

        // The branch uses this package check, not the isInstalled() results used for the labels
        // above.
        boolean isInstalled = ThemeHelper.isPackageInstalled(theme.getPackageName());

        if (isInstalled)
        {
            // Launcher themes (type 1) are applied in place, and every other installed type is
            // opened in its own app.
            if (theme.type == 1)
            {
                applyLauncherTheme(theme);
            }
            else
            {
                openTheme(theme);
            }
        }
        else
        {
            //First try to download the theme if a download url is available otherwise from store
            if (!TextUtils.isEmpty(theme.downloadUrl))
            {
                downloadTheme(theme);
            }
            else
            {
                downloadThemeFromStore(theme);
            }

            //Analytics
            Bundle params2 = new Bundle();
            params2.putInt("themeId", theme.id);
            params2.putString("From", from);
            params2.putInt("pos", posInModel);
            UberAnalytics.getInstance().logEvent(7, "DownloadPromotedTheme", params2, null);

            // A started download finishes this screen from its callback, once the theme is
            // applied; finishing here would drop that callback.
            if (!TextUtils.isEmpty(theme.downloadUrl)) return;
        }

        // Reached after applying or opening an installed theme, or after a store redirect.
        finish();
    }

    /**
     * Open the theme in their associated application.
     *
     * @param theme The theme which you want to open.
     */
    protected void openTheme(ThemePackage theme)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(theme.packageName);
        // A package with no launch activity has nothing to open.
        if (intent == null)
        {
            return;
        }
        // NEW_TASK lets the other app start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Downloads theme from the store
     *
     * @param theme ThemePackage to download
     */
    protected void downloadThemeFromStore(ThemePackage theme)
    {
        // The theme's own store URL is tried first. If no activity handles it, a store URL built
        // from the package name is tried, and if that fails too, only a stack trace is printed.
        try
        {
            //Trying to open theme's store page
            //https://play.google.com/store/apps/details?id=[MAIN_APP_PACKAGE_NAME]

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theme.getStoreUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (ActivityNotFoundException anf)
        {
            //Trying to open theme's store page

            //https://play.google.com/store/apps/details?id=[MAIN_APP_PACKAGE_NAME]

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + theme.packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException anf2)
            {
                anf2.printStackTrace();
            }
        }
    }

    /**
     * Downloads theme to the themes directory and applies it.
     *
     * @param theme The theme which needs to be downloaded
     */
    protected void downloadTheme(final ThemePackage theme)
    {
        // Unlike the submit path, this callback checks only for a context, not for a host
        // activity.
        DownloadTask task = new DownloadTask(context, theme.downloadUrl, ThemeHelper.getThemesDir(), true, new DownloadTask.DownloadCallback()
        {
            @Override
            public void onDownloadResult(String status, String message, File file)
            {
                Context context = getContext();
                if (context == null)
                {
                    return;
                }

                if ("success".equalsIgnoreCase(status) && file != null && file.exists())
                {
                    // The downloaded file becomes the theme's source before it is applied.
                    theme.setSourceFile(file);

                    //Applying the downloaded theme
                    final LoadingDialog loadingDialog = LoadingDialog.showLoading(context, getResources().getString(R.string.changing_theme));
                    ThemeHelper.applyTheme(getApplicationContext(), theme, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // After applying, the change is broadcast, the dialog closed, submit
                            // re-enabled and the screen finished, without restarting the launcher.
                            Intent intent = new Intent("android.intent.action.ACTION_THEME_CHANGED");
                            SelectDefaultThemeScreenFragment.this.sendBroadcast(intent);
                            loadingDialog.dismiss();
                            submitBtn.setEnabled(true);
                            finish();
                        }
                    });
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.download_failed);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Retry calls downloadTheme directly, so it skips the network check.
                            downloadTheme(theme);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            }
        });
        task.execute();
    }

    /**
     * Applies theme to the launcher.
     */
    protected void applyLauncherTheme(ThemePackage theme)
    {
        // The work runs synchronously, so the dialog and the disabled button last only for this
        // call.
        LoadingDialog loadingDialog = LoadingDialog.showLoading(context, getResources().getString(R.string.changing_theme));
        submitBtn.setEnabled(false);

        //Getting installed theme info
        List<ThemePackage> themes = AppPreferences.getThemeHistory();
        // A saved history entry with the same key replaces the passed theme. If several match, the
        // last one wins, and with no match the passed theme is installed.
        ThemePackage themePackage = theme;
        for (ThemePackage t : themes)
        {
            if (t.getKey().equals(theme.getKey()))
            {
                themePackage = t;
            }
        }
        ThemeHelper.installTheme(themePackage);

        Toast.makeText(context, R.string.theme_applied_confirmation, Toast.LENGTH_SHORT).show();
        loadingDialog.dismiss();
        submitBtn.setEnabled(true);
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Reads dataList, themeList and type from the enclosing fragment, so it sees each refill once
     * notified.
     */
    public class ViewPagerAdapter extends PagerAdapter
    {
        private Context mContext;
        private ThemeListActivity mThemeListActivity;

        public ViewPagerAdapter(Context context, ThemeListActivity activity)
        {
            mContext = context;
            mThemeListActivity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Page i shows theme i under every host, so the submit button applies the theme shown.
            return instantiateThemeItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the same item view that instantiateThemeItem added and returned, which
            // isViewFromObject matches by identity.
            container.removeView((View) object);
        }

        protected Object instantiateThemeItem(ViewGroup container, int position)
        {
            // The preview URL and the theme come from the same index under the list type.
            final String url = dataList.get(position);

            ThemePackage theme;
            if (type == TYPE_THEME_LIST)
            {
                theme = themeList.get(position);
            }
            else
            {
                theme = themeList.get(0);
            }


            ViewGroup item = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.select_launcher_theme_list_item, container, false);
            final SimpleDraweeView image = item.findViewById(R.id.image);
            final AVLoadingIndicatorView indicator = item.findViewById(R.id.indicator);
            ThemeStaticPreviewView staticPreview = item.findViewById(R.id.icons_preview);

            // The generated icon preview stays hidden but keeps its space, unless the theme is a
            // launcher theme with no preview images.
            staticPreview.setVisibility(View.INVISIBLE);

            //Showing only the generated icons if no other preview is available
            if (theme.type == 1 && (theme.previews == null || theme.previews.size() == 0))
            {
                staticPreview.setVisibility(View.VISIBLE);
                staticPreview.hidePreview(theme, getResources().getDimension(R.dimen.theme_static_preview_view_icon_text_size_normal));
            }

            // A null or empty URL skips image loading entirely.
            if (url != null && url.length() > 0)
            {
                Logger.log("LOADING IMAGE " + url);

                indicator.setVisibility(View.VISIBLE);

                // Resource URIs are loaded with Picasso. Success and failure both hide the
                // indicator, using INVISIBLE so the layout does not shift.
                if (url.startsWith("android.resource"))
                {
                    Picasso.with(mContext).load(url).into(image, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            indicator.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError()
                        {
                            indicator.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                else
                {
                    // Remote images render progressively, so the first partial image hides the
                    // indicator before the final one arrives.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    // Passing the old controller lets Fresco reuse it instead of building a new
                    // one.
                    image.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(image.getController()).setControllerListener(new BaseControllerListener<ImageInfo>()
                    {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim)
                        {
                            hideIndicatorAnimated(id, imageInfo, anim);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo)
                        {
                            hideIndicator(id, imageInfo);
                        }

                        public void hideIndicator(String id, ImageInfo imageInfo)
                        {
                            // The super calls keep the base listener's behaviour before the
                            // indicator is removed.
                            super.onIntermediateImageSet(id, imageInfo);
                            indicator.setVisibility(View.GONE);
                        }

                        public void hideIndicatorAnimated(String id, ImageInfo imageInfo, Animatable anim)
                        {
                            super.onFinalImageSet(id, imageInfo, anim);
                            indicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable)
                        {
                            super.onFailure(id, throwable);
                            indicator.setVisibility(View.GONE);
                        }
                    }).build());
                    // The placeholder shows until the remote image is set.
                    image.getHierarchy().setPlaceholderImage(R.drawable.not_downloaded_placeholder);
                }
            }

            container.addView(item);
            return item;
        }

        @Override
        public int getCount()
        {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            return view == obj;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            // The indicators are rebuilt on every notification, so their count always follows
            // dataList.
            loadPageIndicators(pageIndicatorResource);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Pages carry no titles.
            return "";
        }
    }
}
