/*
 * Opens SearchActivity and checks that its input box uses ThemeHelper's current font color. The
 * IME search action must start a VIEW intent whose URL carries the typed text percent-encoded. The
 * test then waits for the recommended-themes grid, filled by work off the main thread, to show
 * three themes. A theme that is not installed opens its market page; an installed one launches
 * through its launcher activity.
 */
package com.selteno.launcher.activities;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static com.selteno.launcher.activities.SettingsMenuTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void imeActionOpensTheSearchPageAndThemesOpenTheirStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class))
                .setup().visible().get();
        idle();

        EditText box = activity.findViewById(R.id.search_box_input);
        assertEquals(ThemeHelper.getCurrentFontColor(), box.getCurrentTextColor());
        // The space and the ampersand must both be encoded: "a b&c" becomes "a%20b%26c", so the
        // ampersand cannot split the query.
        box.setText("a b&c");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://search.yahoo.com/search?p=a%20b%26c", search.getDataString());

        // the stand-in settings hold 3 themes: all shown, the first opens its market page
        final RecyclerView grid = activity.findViewById(R.id.rv_recommended_themes);
        // The adapter is set and filled by background work, so the main looper is run until three
        // cells are attached.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.iv_preview).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market intent names the theme's package in its id query parameter.
        assertEquals("com.example.theme.neon", market.getData().getQueryParameter("id"));

        // an installed theme opens itself
        PackageInfo installed = new PackageInfo();
        // Installing the second theme's package and registering its launcher activity makes its
        // preview click launch the app instead of the market.
        installed.packageName = "com.example.theme.ocean";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.theme.ocean";
        main.activityInfo.name = "com.example.theme.ocean.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.theme.ocean"), main);
        grid.getChildAt(1).findViewById(R.id.iv_preview).performClick();
        assertEquals("com.example.theme.ocean.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
