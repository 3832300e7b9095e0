/*
 * Checks that PreSaleActivity shows the title and text passed as extras. Its action button opens
 * the market link while the promoted package is unknown. Once the package manager knows that
 * package and its launcher activity, the same button launches the app instead. A second test
 * builds VersionActivity and HiddenAppsTutorialActivity and searches each view tree for a string
 * it should display.
 */
package com.selteno.launcher.activities;

import static com.selteno.launcher.activities.SettingsMenuTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreSaleTest {

    @Test
    public void promoShowsItsExtrasAndOpensTheStoreOrTheInstalledApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PreSaleActivity.class)
                .putExtra(PreSaleActivity.TITLE, "Neon Keys")
                .putExtra(PreSaleActivity.TEXT, "A keyboard that glows")
                .putExtra(PreSaleActivity.MARKET_URL, "market://details?id=com.example.keys")
                .putExtra(PreSaleActivity.PACKAGE, "com.example.keys")
                .putExtra(PreSaleActivity.SOURCE, "push");
        PreSaleActivity activity = Robolectric.buildActivity(PreSaleActivity.class, intent).setup().get();
        // Runs pending main-looper work so the views hold their final text before they are read.
        idle();
        assertEquals("Neon Keys", ((TextView) activity.findViewById(R.id.tme_pre_sale_title)).getText().toString());
        assertEquals("A keyboard that glows", ((TextView) activity.findViewById(R.id.tme_pre_sale_text)).getText().toString());

        activity.findViewById(R.id.tme_pre_sale_action).performClick();
        // No package is installed yet, so the click can only start the market URL.
        assertEquals("market://details?id=com.example.keys", shadowOf(app).getNextStartedActivity().getDataString());

        // Installing the package and registering a launcher activity for its MAIN/LAUNCHER intent
        // makes the same click resolve to the app itself.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.keys";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.keys";
        launcher.activityInfo.name = "com.example.keys.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.keys"), launcher);
        activity.findViewById(R.id.tme_pre_sale_action).performClick();
        assertEquals("com.example.keys.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionAndHiddenAppsTutorialShowTheirLayouts() {
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // The decor view is searched so the text is found wherever the layout puts it.
        assertTrue(shows(version.getWindow().getDecorView(), version.getString(R.string.app_name)));
        HiddenAppsTutorialActivity tutorial = Robolectric.buildActivity(HiddenAppsTutorialActivity.class).setup().get();
        assertTrue(shows(tutorial.getWindow().getDecorView(), tutorial.getString(R.string.hidden_apps_how_to_text)));
    }

    /**
     * Depth-first search: true as soon as any TextView's text equals the string, false when no
     * view in the tree matches; contentEquals compares the CharSequence, so styled text matches
     * too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
