/*
 * Shows a settings screen that asks the user to get a companion app, with text naming it, a cover
 * image and a button. A tap reads the package id from the market URL in mAppUrl. If that package
 * is installed it is launched; otherwise the store listing opens, falling back to a web URL when
 * no activity handles the market URL. onCreateView builds the views with the default name, and
 * onActivityCreated may then replace the name and URL from the host activity's custom settings
 * before it rewrites the text and loads the cover.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import com.android.launcher3.dramerio.utilities.AppUtils;
import com.squareup.picasso.Picasso;
import com.selteno.launcher.R;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.selteno.launcher.model.CustomSettings;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.gummybutton.GummyButton;
import com.dramerio.tmelib.TmeAppCompatActivity;

/**
 * Settings with button to open other application or store, if not installed
 */
public class DetailedSettingsRequireExternalApp extends BasicDetailedSettingsFragment {
    protected static final String MARKET_PREFIX = "market://details?id=";
    protected static final String APP_NAME = "New Launcher 2018";
    protected static final String APP_URL = MARKET_PREFIX + "com.selteno.launcher";
    /**
     * The cover URL comes from a system property when one is set, otherwise from the built-in
     * default.
     */
    protected static final String APP_COVER_URL = System.getProperty("images.vendor.example", "http://images.vendor.example//0/6/6/8876/temp/googleplay/512x512/60/cover_image.jpg");

    protected ImageView mCoverImage;
    protected TextView mText;

    /**
     * These start at the class defaults; onActivityCreated may replace mAppName and mAppUrl, while
     * this class never changes mAppCoverUrl.
     */
    protected String mAppName = APP_NAME;
    protected String mAppUrl = APP_URL;
    protected String mAppCoverUrl = APP_COVER_URL;


    public DetailedSettingsRequireExternalApp() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final Context context = this.getContext();
        this.setContentView(R.layout.fragment_detailed_settings_require_external_app, container);
        this.setTitle(R.string.detailed_settings_external_app);
        this.mText = (TextView) findViewById(R.id.text);
        this.mCoverImage = (ImageView) findViewById(R.id.cover_image);
        // Set here with the default name; onActivityCreated sets the text again after custom
        // settings may have changed mAppName.
        this.mText.setText(this.getContext().getString(R.string.detailed_settings_require_external_app, this.mAppName));
        final GummyButton downloadBtn = (GummyButton) findViewById(R.id.download_btn);
        downloadBtn.setAction(new GummyButton.Action() {
            @Override
            public void onAction(final MotionEvent motionEvent) {
                final Context context = DetailedSettingsRequireExternalApp.this.getContext();
                // A tap can arrive after the fragment has detached, so both the activity and the
                // context are checked before anything is started.
                if ((DetailedSettingsRequireExternalApp.this.getActivitySafe() != null) && (context != null)) {
                    // Resolved on each tap from the current mAppUrl, so an override applied in
                    // onActivityCreated is used.
                    final String packageName = DetailedSettingsRequireExternalApp.this.getPackageName(DetailedSettingsRequireExternalApp.this.mAppUrl);
                    if (AppUtils.isAppInstalled(context, packageName)) {
                        DetailedSettingsRequireExternalApp.this.openApplication(context, packageName);
                    } else {
                        DetailedSettingsRequireExternalApp.this.openStore(context, DetailedSettingsRequireExternalApp.this.mAppUrl);
                    }
                }
            }
        });

        // Run animation on button inside detailed settings
        final Animation a = AnimationUtils.loadAnimation(context, R.anim.pop_up_fast);
        // The pop-up animation waits 550 ms before it starts.
        a.setStartOffset(550);
        downloadBtn.startAnimation(a);

        return this.mRootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a TmeAppCompatActivity host can supply custom settings; any other host leaves the
        // defaults in place.
        final Activity activity = this.getActivitySafe();
        if ((activity != null) && (activity instanceof TmeAppCompatActivity)) {
            final TmeAppCompatActivity remoteConfigurableActivity = (TmeAppCompatActivity) activity;
            final CustomSettings customSettings = (CustomSettings) remoteConfigurableActivity.getCustomSettings();
            // Settings that name no app to apply to keep the defaults.
            if (customSettings != null && customSettings.applyToName != null && customSettings.applyToPackageInstallUrl != null) {
                this.mAppName = customSettings.applyToName;
                this.mAppUrl = customSettings.applyToPackageInstallUrl;
            }
        }

        final Context context = this.getContext();
        // Rewrites the text from onCreateView so it shows the name that may have been replaced
        // above.
        this.mText.setText(activity.getString(R.string.detailed_settings_require_external_app, this.mAppName));
        // Picasso loads the cover asynchronously into the image view.
        Picasso.with(context).load(this.mAppCoverUrl).into(this.mCoverImage);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Bundle bundle = new Bundle();
        bundle.putString("screenName", "settings_about");
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);
    }

    /**
     * Tries the URL as given first, which for a market URL needs an installed store app to handle
     * it. NEW_TASK is added because the context passed in need not be an activity.
     */
    protected void openStore(final Context context, final String appUrl) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (final ActivityNotFoundException exception) { // Final fallback!
            // The prefix is matched ignoring case, and the package id keeps its case. A URL
            // without the prefix opens unchanged.
            String webUrl = appUrl.replaceAll("(?i)" + Pattern.quote(MARKET_PREFIX), "https://play.google.com/store/apps/details?id=");
            // No catch follows, so if nothing handles the web URL either, that
            // ActivityNotFoundException reaches the caller.
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Starts the package's launcher activity. Any failure, including a missing launch intent or a
     * start error, shows a short toast instead of propagating.
     */
    protected void openApplication(Context context, String packageName) {
        try {
            // When the package has no launcher activity this returns null. addFlags then throws,
            // and the catch tells the user the app could not be opened.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.open_app_error, Toast.LENGTH_SHORT).show();
        }
    }

    protected String getPackageName(String url) {
        String result = null;
        if(url.contains(MARKET_PREFIX)) {
            int pos = MARKET_PREFIX.length();
            int urlLength = url.length();
            int ampPos = url.indexOf('&', pos);
            int end = ampPos != -1 ? ampPos : urlLength;
            result = url.substring(pos, end);
        }
        return result;
    }

}
