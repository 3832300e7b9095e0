/*
 * Shows the widget's general settings with two buttons. One reports a tap to the host activity
 * through OnFragmentInteractionListener. The other opens a Celsius/Fahrenheit picker that stores
 * the choice and refreshes the widgets. The listener is taken from the context in onAttach and
 * cleared in onDetach, so the first button only works while the fragment is attached.
 */
package com.selteno.launcher.fragments.detailed_settings.appnext;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.selteno.launcher.widgets.appnext.SmartPreferences;
import com.selteno.launcher.widgets.appnext.WidgetRefresher;
import com.dramerio.gummybutton.GummyButton;

public class DetailedSettingsWidgetGeneralFragment extends BasicDetailedSettingsFragment {
    /**
     * The host activity, set in onAttach and null after onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public DetailedSettingsWidgetGeneralFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        this.setContentView(R.layout.fragment_detailed_settings_widget_general, container);
        this.setTitle(R.string.detailed_settings_widget_general_settings);

        final GummyButton allAppsButton = (GummyButton) this.findViewById(R.id.setting_all_apps);
        ((ImageView) allAppsButton.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.ic_tab_keyboard);

        final TextView tv = ((TextView) allAppsButton.findViewById(R.id.detailed_setting_title));
        tv.setText(R.string.detailed_settings_widget_all_apps_settings);

        allAppsButton.setAction(new GummyButton.Action() {
            @Override
            public void onAction(final MotionEvent motionEvent) {
                // mListener was set from the host in onAttach, so the host decides what opening
                // all apps means.
                DetailedSettingsWidgetGeneralFragment.this.mListener.onAllAppsClicked();
            }
        });

        final GummyButton weatherTemperatureButton = (GummyButton) this.findViewById(R.id.setting_temperature);
        ((ImageView) weatherTemperatureButton.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.ic_weather_temperature_units);

        ((TextView) weatherTemperatureButton.findViewById(R.id.detailed_setting_title))
                .setText(R.string.detailed_settings_widget_weather_temperature_settings);

        weatherTemperatureButton.setAction(new GummyButton.Action() {
            @Override
            public void onAction(final MotionEvent motionEvent) {
                // Detect context
                if (DetailedSettingsWidgetGeneralFragment.this.getContext() == null) {
                    return;
                }

                final String[] temps = {"Celsius", "Fahrenheit"};
                // Any stored value other than "c" counts as Fahrenheit, so the dialog preselects
                // row 1 for it and row 0 for "c" or for no stored value.
                final String tempSign = SmartPreferences.getInstance(DetailedSettingsWidgetGeneralFragment.this.getContext()).getString("tempSign", "c");
                final boolean isFahrenheit = !tempSign.equals("c");
                new AlertDialog.Builder(DetailedSettingsWidgetGeneralFragment.this.getContext()).setSingleChoiceItems(temps, (isFahrenheit ? 1 : 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 stores "c" and row 1 stores "f", matching the order of temps. The
                        // widgets are refreshed so they pick up the new unit, and then the dialog
                        // closes.
                        SmartPreferences.getInstance(DetailedSettingsWidgetGeneralFragment.this.getContext()).putString("tempSign", which == 0 ? "c" : "f");
                        WidgetRefresher.refresh(DetailedSettingsWidgetGeneralFragment.this.getContext());
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
            }
        });

        return this.mRootView;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails when the fragment attaches
        // instead of on the first tap.
        if (context instanceof OnFragmentInteractionListener) {
            this.mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        this.mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * Called when the all-apps button is tapped.
         */
        void onAllAppsClicked();
    }
}
