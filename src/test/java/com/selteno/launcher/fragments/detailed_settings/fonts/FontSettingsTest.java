/*
 * Tests the font pages: downloading and applying a typeface, a failing download that offers a
 * retry, and saving the colour and size. Each test records consent and then opens one page in a
 * DetailedSettingsActivity. listOf is given a condition that holds once the main list has the
 * expected item count and at least one laid-out child, so view holders can then be looked up by
 * position.
 */
package com.selteno.launcher.fragments.detailed_settings.fonts;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static com.selteno.launcher.activities.SettingsMenuTest.open;
import static com.selteno.launcher.activities.SettingsMenuTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.launcher3.dramerio.model.FontItem;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.SettingsMenuTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FontSettingsTest {

    @Before
    public void consented() {
        SettingsMenuTest.consent();
    }

    private static RecyclerView listOf(final DetailedSettingsActivity activity, final int count) {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mainList);
        // Both conditions are needed, because an adapter can already report the right count before
        // any child is bound, and findViewHolderForAdapterPosition then returns null.
        await(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void typefaceIsDownloadedAppliedAndSavedWithItsHistory() {
        DetailedSettingsActivity activity = open(DetailedSettingsFontTypefaceFragment.class);
        RecyclerView list = listOf(activity, 4);
        // The item at position 1 must offer Download, which means that typeface is not yet on the
        // device.
        TextView download = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.applyBtn);
        assertEquals(activity.getString(R.string.download), download.getText().toString());

        download.performClick();
        // The download ends with the applied toast; after that, a FontItem carrying only id 2 is
        // enough for isDownloaded to report the file as present.
        await(() -> activity.getString(R.string.detailed_settings_typeface_applied).equals(ShadowToast.getTextOfLatestToast()));
        FontItem dejaVu = new FontItem();
        dejaVu.id = 2;
        assertTrue(dejaVu.isDownloaded(activity));

        // The choice is saved when the page is left: after back and idle, the current font and the
        // first history entry must both be DejaVu Sans.
        activity.onBackPressed();
        SettingsMenuTest.idle();
        FontItem saved = AppPreferences.getCurrentFont();
        assertEquals("DejaVu Sans", saved.getName());
        assertEquals("DejaVu Sans", AppPreferences.getFontHistory().get(0).getName());
    }

    @Test
    public void failedDownloadOffersARetry() {
        DetailedSettingsActivity activity = open(DetailedSettingsFontTypefaceFragment.class);
        listOf(activity, 4);
        FontItem missing = new FontItem();
        missing.id = 99;
        // The URL is built from a system property plus a file name the download is expected to
        // fail on, and the fragment is called directly instead of through the list.
        missing.downloadUrl = System.getProperty("cdn.example") + "fonts/NoSuchFont.ttf";
        ((DetailedSettingsFontTypefaceFragment) page(activity)).downloadFont(missing);

        // While the download runs, the latest alert is a ProgressDialog; the await ends once
        // another alert has replaced it, and that alert must show Retry as its positive button.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(activity.getString(R.string.retry), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void colourAndSizeAreSavedForTheHomeScreen() {
        DetailedSettingsActivity activity = open(DetailedSettingsFontColorFragment.class);
        RecyclerView swatches = listOf(activity, 8);
        // The swatch at position 2 must save #F44336 both in the preferences and in the live theme
        // colour.
        swatches.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Color.parseColor("#F44336"), AppPreferences.getFontColor());
        assertEquals(Color.parseColor("#F44336"), ThemeHelper.getCurrentFontColor());

        activity = open(DetailedSettingsFontSizeFragment.class);
        SeekBar seekbar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Setting 60 and then ending the touch must leave the bar at 50 and store size 2; the live
        // size must equal ThemeHelper's pixel value for size 2.
        seekbar.setProgress(60);
        // setProgress alone does not call onStopTrackingTouch, so the listener is taken from the
        // shadow and called by hand.
        shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
        assertEquals(50, seekbar.getProgress());
        assertEquals(2, AppPreferences.getFontSize());
        assertEquals(ThemeHelper.getFontSizePx(2), ThemeHelper.getCurrentFontSize());
    }
}
