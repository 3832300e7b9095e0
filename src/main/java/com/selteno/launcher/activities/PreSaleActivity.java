/*
 * Shows a promotion for one app, filled from the launching intent's extras: title, text, cover
 * image URI, package name, market URL and source. Tapping the action view opens the app when it is
 * installed and otherwise opens its store link. Each step is logged as an analytics event carrying
 * the parameters gathered in loadData. loadData must run before the first sendEvent so eventParams
 * holds the promotion's details. When the intent has no extras, eventParams, packageName and
 * marketUrl all stay null.
 */
package com.selteno.launcher.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.dramerio.tmelib.internal.advertising.tme.custom.ImageLoader;
import com.dramerio.tmelib.internal.advertising.tme.custom.PackageUtils;
import com.dramerio.tmelib.internal.analytics.EventLogger;

import java.util.HashMap;
import java.util.Map;

@Keep
public class PreSaleActivity extends AppCompatActivity {

    /**
     * Keys of the analytics parameter map; TITLE, COVER and the public keys below are the intent
     * extra keys read by loadData.
     */
    protected static final transient String PRE_SALE_TITLE = "title";
    protected static final transient String PRE_SALE_COVER = "cover";
    protected static final transient String PRE_SALE_PACKAGE_NAME = "pkg";
    protected static final transient String PRE_SALE_SOURCE = "source";
    protected static final transient String EVENT_VIEW_PRE_SALE_ITEM = "ViewPreSaleItem";
    protected static final transient String EVENT_CLICK_PRE_SALE_ITEM = "ClickPreSaleItem";
    protected static final transient String EVENT_DOWNLOAD_PRE_SALE_ITEM = "DownloadPreSaleItem";
    protected static final transient String EVENT_OPEN_PRE_SALE_ITEM = "OpenPreSaleItem";
    public static final transient String TITLE = "title";
    public static final transient String COVER = "cover";
    public static final transient String TEXT = "text";
    public static final transient String MARKET_URL = "market_url";
    public static final transient String PACKAGE = "package";
    public static final transient String SOURCE = "source";
    protected TextView title;
    protected TextView text;
    protected ImageView coverImage;
    protected View action;
    protected String packageName;
    protected String marketUrl;
    protected Map<String, String> eventParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tme_activity_hyperpush_pre_sale);

        title = (TextView) findViewById(R.id.tme_pre_sale_title);
        coverImage = (ImageView) findViewById(R.id.tme_pre_sale_cover_image);
        text = (TextView) findViewById(R.id.tme_pre_sale_text);
        action = findViewById(R.id.tme_pre_sale_action);
        // The click event is logged first, then the open event only if openApplication returned
        // true, or the download event once openStore has returned.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendEvent(EVENT_CLICK_PRE_SALE_ITEM);

                if (PackageUtils.isInstalled(PreSaleActivity.this, packageName)) {
                    // open app
                    if (packageName != null && openApplication(PreSaleActivity.this, packageName)) {
                        sendEvent(EVENT_OPEN_PRE_SALE_ITEM);
                    }
                } else {
                    // open store
                    if (marketUrl != null) {
                        openStore(PreSaleActivity.this, marketUrl);
                        sendEvent(EVENT_DOWNLOAD_PRE_SALE_ITEM);
                    }
                }
            }
        });

        // loadData runs before the view event so that event already carries the parameters.
        loadData();

        // send events
        sendEvent(EVENT_VIEW_PRE_SALE_ITEM);
    }


    protected void loadData() {

        // load data from bundle
        Bundle extras = getIntent().getExtras();

        // Without extras nothing is set: the views keep their layout content, and packageName,
        // marketUrl and eventParams remain null.
        if (extras != null) {

            // getString with a default returns that default when the key is absent or maps to
            // null, so every field read here has a fallback except COVER, which can come back
            // null.
            packageName = extras.getString(PACKAGE, "com.example.keyboard");

            String coverImageUri = extras.getString(COVER);
            String preSaleText = extras.getString(TEXT, "Get this beautiful new app from Google Store.");
            marketUrl = extras.getString(MARKET_URL, "market://details?id=com.example.keyboard&referrer=utm_source%3Dexample%26utm_campaign%3Dci_null%26theme_id%3Dnull");
            String preSaleTitle = extras.getString(TITLE, "New 2018 Keyboard");
            String preSaleSource = extras.getString(SOURCE, "default");

            // collect the event parameters
            eventParams = new HashMap<>();

            // Because of the defaults, the text, title, package and source checks below always
            // pass. Only the cover can be missing, and then the image view is left as is and no
            // cover parameter is sent.
            if (coverImageUri != null) {
                eventParams.put(PRE_SALE_COVER, coverImageUri);
                ImageLoader.loadImage(coverImageUri, coverImage, true, null);
            }

            if (preSaleText != null) {
                text.setText(preSaleText);
            }

            if (preSaleTitle != null) {
                eventParams.put(PRE_SALE_TITLE, preSaleTitle);
                title.setText(preSaleTitle);
            }

            if (packageName != null) {
                eventParams.put(PRE_SALE_PACKAGE_NAME, packageName);
            }

            if (preSaleSource != null) {
                eventParams.put(PRE_SALE_SOURCE, preSaleSource);
            }
        }
    }

    /**
     * Opens up the app-store for the currently shown app
     */
    protected void openStore(Context context, String marketUrl) {

        // The given URL is tried first as is; FLAG_ACTIVITY_NEW_TASK lets the start work from any
        // context passed in, not only an activity.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(marketUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The prefix is matched ignoring case; the package and referrer keep their case.
            marketUrl = marketUrl.replaceAll("(?i)market://details\\?id=", "https://play.google.com/store/apps/details?id=");

            // An exception from this second start is not caught here and reaches the click
            // handler, which then skips the download event.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(marketUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens up an app with the given package name; false when it could not be opened
     */
    protected boolean openApplication(Context context, String packageName) {

        try {
            // getLaunchIntentForPackage returns null for a package with no launch activity. The
            // exception that follows is swallowed, and the click then opens nothing.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // sends an event to the analytics back end
    protected void sendEvent(String event) {

        // Any Throwable from logging is caught, so a logging failure does not interrupt onCreate
        // or the click handler; a null eventParams is passed along as is.
        try {
            EventLogger.logEvent("tme-user-events", event, eventParams);
        } catch (Throwable ignored) {
        }
    }
}
