/*
 * Runs the store's theme flows end to end under Robolectric. These are opening previews in
 * CustomStoreDetailActivity, and opening theme details and the theme chooser inside
 * ThemeListActivity, then downloading, applying, refusing, or opening a store page. Download URLs
 * are built from the cdn.example system property and a zip name, so the name picks the served
 * case, and a name the server lacks yields HTTP 404. waitFor is the shared pump, also used by
 * WallpaperSetTest. A @Before step clears AppPreferences' static instance, and the helpers at the
 * end find failure dialogs and the pager's shown page.
 */
package com.selteno.launcher.fragments.screenfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.CustomStoreDetailActivity;
import com.selteno.launcher.activities.ThemeListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThemeApplyTest {

    /**
     * Cast to ApplicationManager in openStore, so the test application must be that class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper while the app's background tasks (downloads, unzip, wallpaper) work. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms looper time plus a 10 ms real sleep, about 10 s on the fake
        // clock. It returns quietly on timeout and leaves the caller's assertions to fail.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // One more 50 ms idle after the condition holds lets work posted by the step that
        // satisfied it run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    @Before
    public void freshPreferences() throws Exception {
        // AppPreferences keeps the first test's application in a static: read this test's own
        Field instance = AppPreferences.class.getDeclaredField("instance");
        // The field is set through a null target because it is static; if it were renamed,
        // getDeclaredField would throw NoSuchFieldException and every test would fail in setup.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The store, once the user has answered the consent screen (else it opens GDPRActivity). */
    private ThemeListActivity openStore() {
        // Lets two seconds of queued main-looper work run before consent is marked and the
        // activity is built.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ((ApplicationManager) app).markAgreed();
        // setup() runs through resume, so the store's first screen is in place before showFragment
        // is called on it.
        return Robolectric.buildActivity(ThemeListActivity.class).setup().get();
    }

    /** Opens the store's theme choice with the three served themes listed. */
    private SelectDefaultThemeScreenFragment openThemeChoice() throws Exception {
        SelectDefaultThemeScreenFragment select = new SelectDefaultThemeScreenFragment();
        openStore().showFragment(select, false);
        // Waits for exactly three themes; checking the size as well as null also covers a list
        // that exists but is still filling.
        waitFor(() -> select.themeList != null && select.themeList.size() == 3);
        return select;
    }

    private long themeChangedBroadcasts() {
        // Counts every recorded broadcast with the theme-changed action during the whole test, so
        // a value above zero means at least one apply sent it.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Launcher.ACTION_THEME_CHANGED.equals(i.getAction())).count();
    }

    /** A theme that the stand-in server serves (or, for an unknown name, answers 404 for). */
    private static StoreItem theme(String zip) {
        StoreItem item = new StoreItem();
        // Id and type are fixed; only name, package and URL depend on the zip name. For example,
        // theme("mask") gives package com.example.theme.mask and a URL ending in themes/mask.zip.
        item.id = 900;
        item.type = 1;
        item.name = "Test " + zip;
        item.packageName = "com.example.theme." + zip;
        item.downloadUrl = System.getProperty("cdn.example") + "themes/" + zip + ".zip";
        return item;
    }

    private SelectDefaultThemeScreenFragment openDetails(String zip) throws Exception {
        return openDetails(theme(zip));
    }

    /** Opens theme details as the store's ThemeItemHolder does. */
    private SelectDefaultThemeScreenFragment openDetails(StoreItem item) throws Exception {
        Bundle args = new Bundle();
        // The item goes into KEY_THEME as its JSON string.
        args.putString(ThemeDetailsScreenFragment.KEY_THEME, item.toJSON().toString());
        args.putString(ThemeDetailsScreenFragment.KEY_FUNNEL, "search_Test");
        args.putInt(ThemeDetailsScreenFragment.KEY_POSITION_IN_ADAPTER, 0);
        ThemeDetailsScreenFragment details = new ThemeDetailsScreenFragment();
        details.setArguments(args);
        // Typed as FragmentNavigator, because only showFragment is needed from the store activity.
        FragmentNavigator store = openStore();
        store.showFragment(details, false);
        // A non-null submitBtn marks that the details view has been built.
        waitFor(() -> details.submitBtn != null);
        return details;
    }

    /** StoreView opens a tile in CustomStoreDetailActivity with these extras. */
    private CustomStoreDetailActivity openPreviews(int id, int type, String name, String packageName, String category) throws Exception {
        StoreItem tile = new StoreItem();
        tile.id = id;
        tile.type = type;
        tile.name = name;
        tile.packageName = packageName;
        // category is passed through as given: themes for the downloaded theme and livewallpapers
        // for the item opened on its store page.
        Intent intent = new Intent(app, CustomStoreDetailActivity.class)
                .putExtra("is_wallpaper", false)
                .putExtra("funnel", "theme_Blue_CS")
                .putExtra("start_theme", tile.toJSON().toString())
                .putExtra("start_position", 1)
                .putExtra("category", category)
                .putExtra("position_bias", 0)
                .putExtra("max_size", 50);
        CustomStoreDetailActivity activity = Robolectric.buildActivity(CustomStoreDetailActivity.class, intent).setup().get();
        // The wait ends once the activity's title equals the tile's name, which the next test also
        // asserts directly.
        waitFor(() -> name.contentEquals(activity.getTitle()));
        return activity;
    }

    @Test
    public void previewedThemeIsDownloadedAndApplied() throws Exception {
        CustomStoreDetailActivity activity = openPreviews(102, 1, "Ocean Blue", "com.example.theme.ocean", "themes");
        ThemePreviewsScreenFragment previews = (ThemePreviewsScreenFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals("Ocean Blue", activity.getTitle().toString());
        assertEquals("Download", previews.action.getText().toString());

        // The click starts the download, unzip and apply on other threads; the wait ends when the
        // activity finishes.
        previews.action.performClick();
        waitFor(activity::isFinishing);

        assertEquals("com.example.theme.ocean", AppPreferences.getCurrentTheme());
        // The package name becomes a folder name with dots replaced by underscores:
        // com.example.theme.ocean is stored under themes/com_example_theme_ocean.
        assertTrue(new File(app.getFilesDir(), "themes/com_example_theme_ocean/resources.json").exists());
        assertEquals(0xFFFFFFFF, AppPreferences.getFontColor());
        // The overlay colour and 30 percent transparency must come from the applied theme, not
        // from the defaults.
        assertEquals(0xFF1E6EC8, ThemeHelper.getCurrentTheme().colorOverlay.getColor());
        assertEquals(30, ThemeHelper.getCurrentTheme().transparencyPercentage.getInteger());
        assertTrue(themeChangedBroadcasts() > 0);
        // A system wallpaper bitmap shows that the theme's wallpaper was set as well.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void itemWithoutDownloadOpensItsStorePage() throws Exception {
        // Type 2 with the livewallpapers category: the action opens the item's store page instead
        // of downloading.
        CustomStoreDetailActivity activity = openPreviews(201, 2, "Aurora Live", "com.example.lwp.aurora", "livewallpapers");

        activity.findViewById(R.id.action).performClick();
        waitFor(activity::isFinishing);

        // Only the next started activity is checked, so the store page must be the first activity
        // started after the click.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.lwp.aurora", store.getDataString());
        assertEquals("", AppPreferences.getCurrentTheme());
    }

    @Test
    public void themeWithoutIconsIsRefused() throws Exception {
        SelectDefaultThemeScreenFragment details = openDetails("incomplete");
        String before = AppPreferences.getCurrentTheme();

        details.submitBtn.performClick();
        waitFor(() -> ShadowToast.showedToast("Theme could not be applied"));

        assertTrue(ShadowToast.showedToast("Theme could not be applied"));
        // Both the current theme and the font colour are checked, so the refusal must happen
        // before any preference is written.
        assertEquals(before, AppPreferences.getCurrentTheme());
        assertNotEquals(0xFFFF0000, AppPreferences.getFontColor());
    }

    @Test
    public void failedDownloadShowsItsError() throws Exception {
        SelectDefaultThemeScreenFragment details = openDetails("missing");

        details.submitBtn.performClick();
        waitFor(() -> downloadFailedDialog() != null);

        // The dialog's message carries the HTTP status, here 404 for a file that is not served.
        assertEquals("HTTP 404", shadowOf(downloadFailedDialog()).getMessage().toString());
        // The submit button is enabled again after the failure, so the user can try again.
        assertTrue(details.submitBtn.isEnabled());
        // Zero theme-changed broadcasts shows that no apply step ran.
        assertEquals(0, themeChangedBroadcasts());
    }

    @Test
    public void retryAfterAFailedDownloadFetchesTheClickedTheme() throws Exception {
        SelectDefaultThemeScreenFragment select = openThemeChoice();
        String before = AppPreferences.getCurrentTheme();

        // Calls the click handler directly with a theme built from the missing zip, so its
        // download fails and a failure dialog appears.
        select.onThemeClicked(ThemePackage.fromInfo(theme("missing")), "store_themes", 0);
        waitFor(() -> downloadFailedDialog() != null);
        // The positive button retries. The wait ends when a second failure dialog appears, or when
        // the fragment is removed first, in which case the count check fails.
        downloadFailedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> downloadFailedDialogs() == 2 || !select.isAdded());

        // A second failure proves the retry fetched the same missing theme that was clicked.
        assertEquals(2, downloadFailedDialogs());
        assertEquals(before, AppPreferences.getCurrentTheme());
    }

    @Test
    public void installedAppWithoutALaunchScreenClosesItsDetails() throws Exception {
        StoreItem locker = theme("locker");
        // Type 3 with no download URL, and the package is installed, so the button acts on the
        // installed app instead of downloading.
        locker.type = 3;
        locker.downloadUrl = null;
        PackageInfo installed = new PackageInfo();
        installed.packageName = locker.packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = locker.packageName;
        // Installed with no activities, so the package manager has no launch intent for it.
        shadowOf(app.getPackageManager()).installPackage(installed);
        SelectDefaultThemeScreenFragment details = openDetails(locker);

        details.submitBtn.performClick();
        waitFor(() -> !details.isAdded());

        assertFalse(details.isAdded());
    }

    @Test
    public void themeWithoutWallpaperIsAppliedAndCloses() throws Exception {
        SelectDefaultThemeScreenFragment details = openDetails("mask");

        details.submitBtn.performClick();
        // Applying ends with the details fragment removed, so the wait is on that removal.
        waitFor(() -> !details.isAdded());

        assertEquals("com.example.theme.mask", AppPreferences.getCurrentTheme());
        assertEquals(0xFFFFFF00, AppPreferences.getFontColor());
        assertFalse(details.isAdded());
    }

    @Test
    public void appliedThemeIsTheShownPage() throws Exception {
        SelectDefaultThemeScreenFragment select = openThemeChoice();
        ViewPager pager = select.viewPager;
        // Moves without smooth scrolling, so scrollX is final at once and shownImage can match
        // page 1.
        pager.setCurrentItem(1, false);
        // The page's image loads asynchronously, so the pixel is read only after a drawable is
        // set.
        waitFor(() -> shownImage(pager).getDrawable() != null);

        // Pixel (1, 1) samples the preview's colour. It is compared with the same value the ocean
        // theme's overlay is checked against, which ties page 1 to the ocean theme.
        int shown = ((BitmapDrawable) shownImage(pager).getDrawable()).getBitmap().getPixel(1, 1);
        select.submitBtn.performClick();
        waitFor(() -> !select.isAdded());

        assertEquals(0xFF1E6EC8, shown); // the ocean preview
        assertEquals("com.example.theme.ocean", AppPreferences.getCurrentTheme());
        Intent started, home = null;
        // Empties the started-activity queue and keeps the last Launcher intent, since other
        // activities may start around it.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (Launcher.class.getName().equals(started.getComponent().getClassName())) home = started;
        }
        assertNotNull("the home screen restarts", home);
    }

    /**
     * Returns the first shown alert titled "Download failed", or null. String.valueOf turns a null
     * title into "null", so untitled dialogs do not match.
     */
    private static AlertDialog downloadFailedDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Download failed".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static long downloadFailedDialogs() {
        // Counts every shown alert with that title, so a retry that fails again raises the count
        // from 1 to 2.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && "Download failed".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))).count();
    }

    /** The image of the page the pager shows (its left edge sits at the pager's scroll position). */
    private static ImageView shownImage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is shown when its left edge, minus the pager's left padding, equals the
            // scroll position. For example, with no padding and 320-pixel pages, page 1 sits at
            // left 320 and matches scrollX 320.
            if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
                return (ImageView) page.findViewById(R.id.image);
            }
        }
        // Inside waitFor this escapes from done.call() and ends the wait at once instead of
        // retrying.
        throw new AssertionError("no page shown");
    }
}
