/*
 * Fonts settings menu. It turns each GummyButton child of the mainList layout into an option, with
 * a label and an icon chosen by the button's view id, and opens the matching typeface, size or
 * color screen when that option is pressed. onOptionSelected, getIconForOption and
 * getLabelForOption each switch on the same three ids, so adding an option needs a case in all
 * three.
 */
package com.selteno.launcher.fragments.detailed_settings.fonts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.gummybutton.GummyButton;

public class DetailedSettingsFontsFragment extends BasicDetailedSettingsFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setContentView(R.layout.fragment_detailed_settings_fonts, container);

        setTitle(R.string.fonts);
        setupLayout();

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Bundle params = new Bundle();
        params.putString("screenName", "settings_fonts");
        UberAnalytics.getInstance().logEvent(7, "screenView",
                params, null);
    }

    void setupLayout()
    {
        // Only GummyButton children are set up; any other child of the layout is left as it is.
        LinearLayout mainList = (LinearLayout) findViewById(R.id.mainList);
        int len = mainList.getChildCount();
        for (int i = 0; i < len; i++)
        {
            final View child = mainList.getChildAt(i);
            if (child instanceof GummyButton)
            {
                final GummyButton button = (GummyButton) child;

                ((TextView) button.findViewById(R.id.detailed_setting_title)).setText(getLabelForOption(button.getId()));
                ((ImageView) button.findViewById(R.id.detailed_setting_icon)).setImageResource(getIconForOption(button.getId()));

                button.setAction(new GummyButton.Action()
                {
                    @Override
                    public void onAction(MotionEvent motionEvent)
                    {
                        // The option is identified by the button's view id alone.
                        onOptionSelected(button.getId());
                    }
                });
            }
        }
    }

    void onOptionSelected(int type)
    {
        // Navigation happens only when the host is DetailedSettingsActivity. Otherwise, or for an
        // id outside the three cases, a press does nothing.
        if (getActivity() instanceof DetailedSettingsActivity)
        {
            DetailedSettingsActivity activity = (DetailedSettingsActivity) getActivity();
            switch (type)
            {
                case R.id.detailed_settings_fonts_typeface:
                    activity.showFragmentByClass(DetailedSettingsFontTypefaceFragment.class);
                    break;

                case R.id.detailed_settings_fonts_size:
                    activity.showFragmentByClass(DetailedSettingsFontSizeFragment.class);
                    break;

                case R.id.detailed_settings_fonts_color:
                    activity.showFragmentByClass(DetailedSettingsFontColorFragment.class);
                    break;
            }
        }
    }

    int getIconForOption(int type)
    {
        switch (type)
        {
            case R.id.detailed_settings_fonts_typeface:
                return R.drawable.ic_settings_fonts;

            case R.id.detailed_settings_fonts_size:
                return R.drawable.ic_settings_size;

            case R.id.detailed_settings_fonts_color:
                return R.drawable.ic_settings_color;
        }

        // Any other id yields 0, meaning no drawable resource.
        return 0;
    }

    int getLabelForOption(int type)
    {
        switch (type)
        {
            case R.id.detailed_settings_fonts_typeface:
                return R.string.type;

            case R.id.detailed_settings_fonts_size:
                return R.string.size;

            case R.id.detailed_settings_fonts_color:
                return R.string.color;
        }

        // Any other id yields 0, meaning no string resource.
        return 0;
    }
}
