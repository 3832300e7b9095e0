/*
 * Checks the page that asks for an external app: its text must name the app, its cover image must
 * get a drawable, and the download button must start the launch intent that the package manager
 * reports for the package named in the assertion.
 */
package com.selteno.launcher.fragments.detailed_settings;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static com.selteno.launcher.activities.SettingsMenuTest.open;
import static com.selteno.launcher.activities.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.SettingsMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockerPromoTest {

    @Test
    public void promoNamesTheRequiredAppAndOpensIt() {
        SettingsMenuTest.consent();
        DetailedSettingsActivity activity = open(DetailedSettingsRequireExternalApp.class);
        // the remote settings name no app to apply to: the built-in one stays
        assertEquals(activity.getString(R.string.detailed_settings_require_external_app, "New Launcher 2018"),
                ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // The cover is only required to have some drawable; await is given that condition, so the
        // download button is tapped only after an image is set.
        final ImageView cover = (ImageView) activity.findViewById(R.id.cover_image);
        await(() -> cover.getDrawable() != null);

        // The started intent must target the same component as the launch intent for that package,
        // so the package has to be resolvable there for getComponent to be compared.
        tap(activity.findViewById(R.id.download_btn));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageManager().getLaunchIntentForPackage("com.selteno.launcher").getComponent(),
                started.getComponent());
    }
}
