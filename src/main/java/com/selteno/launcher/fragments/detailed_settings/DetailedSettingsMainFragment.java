/*
 * Builds the top-level settings menu. Each row gets an icon, a title and a press action, and most
 * actions call a method on the host activity through OnFragmentInteractionListener. The host must
 * implement that interface, since onAttach throws otherwise, and the reference is dropped in
 * onDetach. The fonts row instead asks a DetailedSettingsActivity host to show the fonts fragment,
 * the rate row opens a rating dialog and the privacy policy row opens a web page. Once the
 * activity is created, the fragment registers a GDPR result listener on the application to hide
 * the data privacy row, and it asks for that listener to be cleared on detach.
 */
package com.selteno.launcher.fragments.detailed_settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.dialogs.rate.RatingDialog;
import com.selteno.launcher.fragments.detailed_settings.fonts.DetailedSettingsFontsFragment;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.evvario.ActivityUtils;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.gdpr.GdprService;
import com.dramerio.gummybutton.GummyButton;

public class DetailedSettingsMainFragment extends BasicDetailedSettingsFragment
{
    /**
     * Set in onAttach and released in onDetach; the row actions call through it, so they expect
     * the fragment to be attached when pressed.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setContentView(R.layout.fragment_detailed_settings_main, container);
        setTitle(R.string.detailed_settings_title);
        GummyButton launcherSettings = (GummyButton) findViewById(R.id.detailed_settings_launcher);
        launcherSettings.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                // Navigation to each sub-screen is left to the host activity.
                mListener.onLauncherSettingsClicked();
            }
        });
        ((ImageView) launcherSettings.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.launcher);
        ((TextView) launcherSettings.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_launcher_settings);

        GummyButton lockerSettings = (GummyButton) findViewById(R.id.detailed_settings_locker);
        lockerSettings.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                mListener.onLockerSettingsClicked();
            }
        });
        ((ImageView) lockerSettings.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.locker);
        ((TextView) lockerSettings.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_locker_settings);

        GummyButton appLockerSettings = (GummyButton) findViewById(R.id.detailed_settings_app_locker);
        appLockerSettings.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                mListener.onAppLockerSettingsClicked();
            }
        });
        ((ImageView) appLockerSettings.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.app_locker);
        ((TextView) appLockerSettings.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_app_locker_settings);

        GummyButton fontsSettings = (GummyButton) findViewById(R.id.detailed_settings_fonts);
        fontsSettings.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                // Only a DetailedSettingsActivity host can show the fonts screen; under any other
                // host the press does nothing.
                if (getActivity() instanceof DetailedSettingsActivity)
                {
                    ((DetailedSettingsActivity) getActivity()).showFragmentByClass(DetailedSettingsFontsFragment.class);
                }
            }
        });
        ((ImageView) fontsSettings.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.ic_settings_fonts);
        ((TextView) fontsSettings.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_fonts_settings);

        GummyButton hiddenAppsSettings = (GummyButton) findViewById(R.id.detailed_settings_hidden_apps);
        hiddenAppsSettings.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                mListener.onHiddenAppsSettingsClicked();
            }
        });
        ((ImageView) hiddenAppsSettings.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.hide_settings);
        ((TextView) hiddenAppsSettings.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_hidden_apps_general_settings);

        GummyButton weatherSettings = (GummyButton) findViewById(R.id.detailed_settings_weather);
        weatherSettings.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                mListener.onWeatherSettingsClicked();
            }
        });
        ((ImageView) weatherSettings.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.ic_weather_temperature_units);
        ((TextView) weatherSettings.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_widget_general_settings);

        ((TextView) findViewById(R.id.detailed_settings_more_header).findViewById(R.id.detailed_setting_category_title)).setText(R.string.detailed_settings_more);

        GummyButton aboutSettings = (GummyButton) findViewById(R.id.detailed_settings_about);
        aboutSettings.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                mListener.onAboutClicked();
            }
        });
        ((ImageView) aboutSettings.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.about_us);
        ((TextView) aboutSettings.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_about);

        GummyButton rate = (GummyButton) findViewById(R.id.detailed_settings_rate);
        rate.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                final Bundle params = new Bundle();
                params.putString("screenName", "settings_rate");
                // Rating is logged as a screen view before the dialog appears, using the same
                // event the screens log from onResume.
                UberAnalytics.getInstance().logEvent(7, "screenView", params, null);

                // The dialog receives the feedback mail address and subject from string resources.
                final RatingDialog dialog = RatingDialog.newInstance(getString(R.string.rate_feedback_mail_address), getString(R.string.rate_feedback_mail_subject_custom));
                // Shown through the child fragment manager so the dialog belongs to this fragment,
                // and tagged with the class's simple name.
                dialog.show(getChildFragmentManager(), RatingDialog.class.getSimpleName());
            }
        });
        ((ImageView) rate.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.rate);
        ((TextView) rate.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_rate);

        GummyButton privacyPolicy = (GummyButton) findViewById(R.id.detailed_settings_privacy_policy);
        privacyPolicy.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                try
                {
                    // The policy page on the studio host, as on the consent screen.
                    Uri uri = Uri.parse(System.getProperty("studio.example", "http://studio.example/") + "app-privacy-policy.html");
                    // The file name is appended directly to the base from the system property, so
                    // that base must end with a slash, as the default does.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    // Logged only after startActivity returns; when no browser is found it throws
                    // first, and no screen view is recorded.
                    final Bundle params = new Bundle();
                    params.putString("screenName", "settings_privacy");
                    UberAnalytics.getInstance().logEvent(7, "screenView", params, null);
                }
                catch (ActivityNotFoundException anfe)
                {
                    Toast.makeText(getContext(), R.string.detailed_settings_no_browser_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((ImageView) privacyPolicy.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.policy);
        ((TextView) privacyPolicy.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_privacy_policy);


        GummyButton dataPrivacy = (GummyButton) findViewById(R.id.detailed_settings_data_privacy);
        dataPrivacy.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                mListener.onDataPrivacyClicked();
            }
        });
        ((ImageView) dataPrivacy.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.hide_settings);
        ((TextView) dataPrivacy.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_data_privacy);

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Bundle params = new Bundle();
        params.putString("screenName", "settings");
        // Logged on every resume, so each return from a sub-screen or from the browser counts
        // again.
        UberAnalytics.getInstance().logEvent(7, "screenView", params, null);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity is the only source of the listener; attaching to any other host fails
        // here, not at the first press.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // With a dead activity no listener is registered, and the data privacy row stays visible.
        if (ActivityUtils.isAlive(activity))
        {
            // Looked up once and captured by the callback below.
            final GummyButton dataPrivacyButton = (GummyButton) findViewById(R.id.detailed_settings_data_privacy);
            // The data privacy entry is hidden for users outside the EEA
            ((GdprService) activity.getApplication()).setResultListener(new GdprService.GdprResultListener()
            {
                @Override
                public void onResult(boolean isUserInEea, boolean isUserConsentedOnApplicableTerms)
                {
                    // The result can arrive after the activity has gone, so the check is repeated
                    // before the view is touched.
                    if (ActivityUtils.isAlive(activity))
                    {
                        // Only the not-in-EEA case changes anything: an in-EEA result leaves the
                        // row as it is, and the consent flag is not used.
                        if (!isUserInEea)
                        {
                            dataPrivacyButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Asks the application to clear the listener registered in onActivityCreated, but only
        // while the activity is still alive.
        final Activity activity = getActivity();
        if (ActivityUtils.isAlive(activity))
        {
            ((GdprService) activity.getApplication()).clearResultListener();
        }
        // Releases the host reference taken in onAttach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener
    {
        void onLauncherSettingsClicked();

        void onLockerSettingsClicked();

        void onAppLockerSettingsClicked();

        void onHiddenAppsSettingsClicked();

        void onWeatherSettingsClicked();

        void onAboutClicked();

        /**
         * Called for the data privacy row, which the GDPR result may hide.
         */
        void onDataPrivacyClicked();
    }
}
