/*
 * Builds a settings menu with two rows, one leading to the hidden-app selection and one to a
 * how-to screen, and forwards each tap to the host activity. The host must implement
 * OnFragmentInteractionListener. onAttach enforces this and onDetach drops the reference, so taps
 * only reach an attached host. Each onResume logs a screen view for analytics.
 */
package com.selteno.launcher.fragments.detailed_settings.hidden_apps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.dramerio.gummybutton.GummyButton;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

public class DetailedSettingsHiddenAppsGeneralFragment extends BasicDetailedSettingsFragment {

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_detailed_settings_hidden_apps_general, container);
        setTitle(R.string.detailed_settings_hidden_apps_general_settings);

        //hide app selection
        GummyButton hideAppsSelectionSetting = (GummyButton) findViewById(R.id.setting_hide_apps);
        // Both rows use the same child ids for their icon and title, so the lookups are made on
        // each button rather than on the root view. The icon and text set here are what tell the
        // two rows apart.
        ImageView hideAppsSelectionSettingIcon = hideAppsSelectionSetting.findViewById(R.id.detailed_setting_icon);
        hideAppsSelectionSettingIcon.setImageResource(R.drawable.hide_settings);
        TextView hideAppsSelectionSettingTitle = hideAppsSelectionSetting.findViewById(R.id.detailed_setting_title);
        hideAppsSelectionSettingTitle.setText(R.string.detailed_settings_hidden_apps_selection_settings);

        hideAppsSelectionSetting.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent event) {
                // The fragment does no navigation itself; the host decides what the selection row
                // opens.
                mListener.onHiddenAppsSelectionClicked();
            }
        });

        //hide apps tutorial
        GummyButton hideAppsTutorialSetting = (GummyButton) findViewById(R.id.setting_how_to);
        ImageView hideAppsTutorialSettingIcon = hideAppsTutorialSetting.findViewById(R.id.detailed_setting_icon);
        hideAppsTutorialSettingIcon.setImageResource(R.drawable.question);
        TextView hideAppsTutorialSettingTitle = hideAppsTutorialSetting.findViewById(R.id.detailed_setting_title);
        hideAppsTutorialSettingTitle.setText(R.string.detailed_settings_hidden_apps_how_to_settings);

        hideAppsTutorialSetting.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent event) {
                mListener.onHiddenAppsTutorialClicked();
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screenName", "settings_hiddenApps");
        // Runs on every resume, so coming back to this screen from the selection or the tutorial
        // logs another view under the same screen name.
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time exposes a host that lacks the interface at once, instead of at
        // the first tap.
        if (context instanceof OnFragmentInteractionListener) {

            mListener = (OnFragmentInteractionListener) context;
        } else {

            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached host activity is no longer reachable from this fragment.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        void onHiddenAppsSelectionClicked();

        void onHiddenAppsTutorialClicked();
    }
}
