/*
 * Lets the user pick one of four font sizes with a snapping seek bar and previews it on size
 * labels and sample app labels. Progress runs from 0 to 75 in steps of 25, so the stored value is
 * a position from 0 to 3 rather than a point size. The choice is saved and applied only when the
 * thumb is released; dragging itself changes nothing. updateLabels highlights the selected label
 * and then posts updateDemoApps, which sizes the preview labels from the seek bar position, not
 * from the saved preference.
 */
package com.selteno.launcher.fragments.detailed_settings.fonts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.selteno.launcher.R;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

public class DetailedSettingsFontSizeFragment extends BasicDetailedSettingsFragment {
    /**
     * Progress units per size step; max 75 divided by 25 gives positions 0 to 3.
     */
    static final int SEEKBAR_STEP = 25;

    SeekBar seekbar;
    LinearLayout seekbarLabelsContainer;
    ViewGroup demoApps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup layout
        setContentView(R.layout.fragment_detailed_settings_font_size, container);
        // Initialize views
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        demoApps = (ViewGroup) findViewById(R.id.demoApps);
        // The label row is padded from the seek bar's own padding, less half the thumb offset, so
        // each label sits under its stop on the track.
        seekbarLabelsContainer = (LinearLayout) findViewById(R.id.seekbarLabelsContainer);

        // Align labels with the seekbar and add seekbar listeners
        seekbarLabelsContainer.setPadding(
                seekbar.getPaddingLeft() - seekbar.getThumbOffset() / 2,
                seekbarLabelsContainer.getPaddingTop(),
                seekbar.getPaddingRight() - seekbar.getThumbOffset() / 2,
                seekbarLabelsContainer.getPaddingBottom()
        );
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps to the nearest stop: releasing at 40 gives 40 / 25 = 1.6, rounded to 2, so
                // progress becomes 50 and position 2 is saved.
                int pos = getSeekbarPosition();
                seekBar.setProgress(pos * SEEKBAR_STEP);
                AppPreferences.setFontSize(pos);
                updateLabels();

                // Log the selected size
                Bundle bundle = new Bundle();
                bundle.putInt("sizeSelected", pos);
                UberAnalytics.getInstance().logEvent(7, "fonts", bundle, null);
            }
        });

        seekbar.setMax(75);
        // Restores the saved position as progress, so saved position 2 starts the thumb at 50.
        seekbar.setProgress(AppPreferences.getFontSize() * SEEKBAR_STEP);
        updateLabels();

        setTitle(R.string.font_size);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screenName", "settings_fonts_size");
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);
    }

    void updateLabels() {
        int total = seekbarLabelsContainer.getChildCount();
        for (int i = 0; i < total; i++) {
            TextView label = (TextView) seekbarLabelsContainer.getChildAt(i);
            // Each label is drawn at the size it stands for, with label i using the size for
            // position i.
            label.setTextSize(ThemeHelper.getFontSizePx(i));
            // Only the label matching the current position gets the active color; all others use
            // the secondary color.
            label.setTextColor(getResources().getColor(
                    i == getSeekbarPosition() ? R.color.tab_active : R.color.settings_information_secondary_color
            ));
        }

        // Posted to run later, and skipped once the activity is finishing.
        demoApps.post(new Runnable() {
            @Override
            public void run() {
                if (!getActivity().isFinishing()) {
                    updateDemoApps();
                }
            }
        });
    }

    /**
     * Rounds rather than truncates, so progress 37 gives 1.48, which rounds to position 1.
     */
    int getSeekbarPosition() {
        return Math.round(seekbar.getProgress() / (float)SEEKBAR_STEP);
    }

    void updateDemoApps() {
        int total = demoApps.getChildCount();
        for (int i = 0; i < total; i++) {
            View child = demoApps.getChildAt(i);
            TextView iconLabel = child.findViewById(R.id.iconLabel);
            iconLabel.setTextColor(ThemeHelper.getCurrentFontColor());
            iconLabel.setTypeface(ThemeHelper.getCurrentFont());
            // Size comes from the seek bar position, while color and typeface come from the
            // current theme settings.
            iconLabel.setTextSize(ThemeHelper.getFontSizePx(getSeekbarPosition()));
        }
    }
}
