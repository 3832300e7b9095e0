/*
 * Checks the wallpaper details screen inside CustomStoreDetailActivity. Apply scales the image to
 * the display and shows a popup that hides by itself; Share sends a JPEG through the app's
 * FileProvider inside a chooser; a details screen opened with no funnel can still share and apply.
 * Before each test, openWallpaperTile clears FileProvider's static path cache and opens one
 * wallpaper tile. It then waits with ThemeApplyTest.waitFor until the loading indicator is gone.
 * Native graphics mode makes the decoded and scaled bitmap sizes real.
 */
package com.selteno.launcher.fragments.screenfragment;

import static com.selteno.launcher.fragments.screenfragment.ThemeApplyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.android.launcher3.dramerio.model.StoreItem;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.CustomStoreDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README's start runs: the wallpaper is decoded for real
public class WallpaperSetTest {

    /**
     * Set before each test in openWallpaperTile; details is the fragment that the activity placed
     * in its container.
     */
    private CustomStoreDetailActivity activity;
    private WallpaperDetailsScreenFragment details;

    /** StoreView opens a wallpaper tile (Sunset Sky, the second of the catalogue) with these extras. */
    @Before
    public void openWallpaperTile() throws Exception {
        // FileProvider keeps its paths from the first test's cache dir in a static: forget them
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static map held by the support library's FileProvider. Clearing it makes the
        // next URI lookup build its paths again from the current application.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Type 4 together with is_wallpaper true must lead the activity to show
        // WallpaperDetailsScreenFragment, or the cast below throws.
        StoreItem tile = new StoreItem();
        tile.id = 402;
        tile.type = 4;
        tile.name = "Sunset Sky";
        tile.packageName = "com.example.wallpaper.sunset";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomStoreDetailActivity.class)
                .putExtra("is_wallpaper", true)
                .putExtra("KEY_THEME", tile.toJSON().toString())
                .putExtra("KEY_FUNNEL", "wallpaper_Red_CS")
                .putExtra("KEY_POSITION_IN_ADAPTER", 1)
                .putExtra("KEY_MAX_ITEMS", 50);
        activity = Robolectric.buildActivity(CustomStoreDetailActivity.class, intent).setup().get();
        details = (WallpaperDetailsScreenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The indicator turning GONE marks that the image has loaded.
        waitFor(() -> details.getView().findViewById(R.id.indicator).getVisibility() == View.GONE);
    }

    @Test
    public void appliedWallpaperIsSetScaled() throws Exception {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        View popup = details.getView().findViewById(R.id.applied_popup);

        details.getView().findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> popup.getVisibility() == View.VISIBLE);

        // the 180x320 image is scaled to the 320x470 screen's height (264 wide), then shifted so
        // that its centre sits at the screen's centre: 264 / 2 + 320 / 2 = 292 wide
        Bitmap set = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The height must match the display exactly; the width is then fixed by the scale and
        // shift described above.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, set.getHeight());
        assertEquals(292, set.getWidth());
        // the popup closes by itself and Apply works again
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(details.getView().findViewById(R.id.positiveBtn).hasOnClickListeners());
    }

    /** The wallpaper list's cards open details as below: their list has no funnel. */
    @Test
    public void wallpaperOpenedWithoutAFunnelIsSharedAndApplied() throws Exception {
        Bundle args = new Bundle();
        // Reuses the tile JSON that the activity received, so the new fragment shows the same
        // wallpaper.
        args.putString(WallpaperDetailsScreenFragment.KEY_THEME, activity.getIntent().getStringExtra("KEY_THEME"));
        args.putString(WallpaperDetailsScreenFragment.KEY_FUNNEL, null);
        args.putInt(WallpaperDetailsScreenFragment.KEY_POSITION_IN_ADAPTER, 1);
        WallpaperDetailsScreenFragment shown = new WallpaperDetailsScreenFragment();
        shown.setArguments(args);
        activity.showFragment(shown, false);
        // getView() is checked for null first, because the new fragment's view may not exist yet
        // when the wait starts.
        waitFor(() -> shown.getView() != null && shown.getView().findViewById(R.id.indicator).getVisibility() == View.GONE);

        shown.getView().findViewById(R.id.neutralBtn).performClick();
        // peek leaves the intent queued, so getNextStartedActivity can still take it on the next
        // line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        View popup = shown.getView().findViewById(R.id.applied_popup);
        shown.getView().findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> popup.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    @Test
    public void sharedWallpaperGoesThroughTheFileProvider() throws Exception {
        details.getView().findViewById(R.id.neutralBtn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT; its type and stream are what
        // is checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the app package plus .fileprovider, followed by the images path and
        // image.jpg.
        assertEquals("content://com.selteno.launcher.fileprovider/images/image.jpg", image.toString());
        // openInputStream succeeds only if the provider maps the URI to a file that exists.
        assertNotNull(activity.getContentResolver().openInputStream(image));
    }
}
