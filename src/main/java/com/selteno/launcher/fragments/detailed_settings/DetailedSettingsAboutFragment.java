/*
 * Shows the About settings screen: it inflates the layout, sets the title and wires three social
 * buttons, each of which opens a web page through an ACTION_VIEW intent. Each page address is read
 * from a JVM system property keyed by the host name, and the built-in default is used when that
 * property is unset. When no activity can handle the intent, a short toast says no browser is
 * installed instead of the app crashing. Each resume logs a screen-view analytics event for this
 * screen.
 */
package com.selteno.launcher.fragments.detailed_settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selteno.launcher.R;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.gummybutton.GummyButton;

public class DetailedSettingsAboutFragment extends BasicDetailedSettingsFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setContentView(R.layout.fragment_detailed_settings_about, container);
        setTitle(R.string.detailed_settings_about);

        GummyButton facebook = (GummyButton) findViewById(R.id.facebook_button);
        facebook.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                try
                {
                    // System.getProperty returns its second argument when the key is unset, so the
                    // hard-coded address is the one opened unless a property with this key was set
                    // in the process.
                    Uri uri = Uri.parse(System.getProperty("www.facebook.example", "https://www.facebook.example/example-studio/"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch (android.content.ActivityNotFoundException anfe)
                {
                    // startActivity throws ActivityNotFoundException when nothing resolves the
                    // VIEW intent; the toast takes the place of the crash, and the other two
                    // buttons handle it the same way.
                    Toast.makeText(getContext(), R.string.detailed_settings_no_browser_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        GummyButton linkedin = (GummyButton) findViewById(R.id.linkedin_button);
        linkedin.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                try
                {
                    Uri uri = Uri.parse(System.getProperty("www.linkedin.example", "https://www.linkedin.example/company-beta/1000000/"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch (android.content.ActivityNotFoundException anfe)
                {
                    Toast.makeText(getContext(), R.string.detailed_settings_no_browser_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        GummyButton instagram = (GummyButton) findViewById(R.id.instagram_button);
        instagram.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                try
                {
                    Uri uri = Uri.parse(System.getProperty("www.instagram.example", "https://www.instagram.example/example-studio/?hl=en"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch (android.content.ActivityNotFoundException anfe)
                {
                    Toast.makeText(getContext(), R.string.detailed_settings_no_browser_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Bundle params = new Bundle();
        params.putString("screenName", "settings_about");
        // This is logged in onResume rather than onCreateView, so every return to the screen
        // counts, including a return from the opened page.
        UberAnalytics.getInstance().logEvent(7, "screenView", params, null);
    }
}
