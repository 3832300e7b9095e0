/*
 * Drives the weather widget end to end. One test places it from the launcher's widget list, first
 * denying and then granting fine location. The other binds it straight through the shadow
 * AppWidgetManager and then changes the temperature unit in the settings screen. Both simulate a
 * GPS fix in Berlin and wait until the widget's place text shows it before checking the other
 * texts. forgetWeather runs before and after each test, and widgets and widgetId must be set
 * before text() is called.
 */
package com.selteno.launcher.widgets.appnext;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static com.selteno.launcher.activities.SettingsMenuTest.open;
import static com.selteno.launcher.activities.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.SettingsMenuTest;
import com.selteno.launcher.fragments.detailed_settings.appnext.DetailedSettingsWidgetGeneralFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    /** The weather and preference singletons keep the first test's application: start afresh. */
    @Before
    @After
    public void forgetWeather() throws Exception {
        // Each class must declare a static field named instance; getDeclaredField throws
        // NoSuchFieldException otherwise, which fails the test in setup.
        for (Class<?> type : new Class<?>[]{SmartPreferences.class, WeatherManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // The first null is the receiver, ignored for a static field; the second clears the
            // held instance.
            instance.set(null, null);
        }
    }

    private String text(int id) {
        // Reads the TextView from the view tree that the shadow widget manager keeps for widgetId.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private void simulateBerlin() {
        Location berlin = new Location(LocationManager.GPS_PROVIDER);
        berlin.setLatitude(52.5);
        berlin.setLongitude(13.4);
        berlin.setTime(System.currentTimeMillis());
        // The shadow records the fix as the last known GPS location and hands it to registered
        // listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(berlin);
    }

    /**
     * Picks this app's widget in the home screen's widget list, taps OK in the location dialog and
     * answers the system's request.
     */
    private void placeFromTheWidgetList(Launcher launcher, boolean grant) {
        // The latest alert dialog is looked up again for the second click, so that click acts on
        // the dialog the first click opened.
        launcher.showWidgets();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The flag is already set here, before the permission is answered; the denied run below
        // shows it being cleared again.
        assertTrue(AppPreferences.isWeatherWidgetApplied());
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // The permission request goes out as an activity started for result, which the test takes
        // and answers itself.
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        if (grant) {
            // Granted before the result arrives, so that a permission check made while the result
            // is handled already sees it.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The extras mirror the arrays the system's permission screen returns: the requested names
        // and a matching result for each.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void widgetPlacedOnTheHomeScreenAsksForTheLocationAndShowsTheWeatherOnAGrant() {
        SettingsMenuTest.consent();
        // the manifest's provider, which Robolectric's widget manager does not list by itself
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WeatherWidgetProvider.class);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = app.getPackageName();
        info.providerInfo.name = WeatherWidgetProvider.class.getName();
        info.providerInfo.applicationInfo = app.getApplicationInfo();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.addInstalledProvider(info);
        // Lets the launcher bind the widget without the system's bind-permission screen.
        widgets.setAllowedToBindAppWidgets(true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        placeFromTheWidgetList(launcher, false);
        // A denial leaves the widget unapplied.
        assertFalse(AppPreferences.isWeatherWidgetApplied());

        placeFromTheWidgetList(launcher, true);
        SettingsMenuTest.idle();
        // Takes the first id bound to the manifest's provider.
        widgetId = AppWidgetManager.getInstance(app).getAppWidgetIds(info.provider)[0];
        simulateBerlin();
        await(() -> text(R.id.weather_widget_place).equals("Berlin"));
        // The second test below expects the same 9°C after the unit change is undone by
        // forgetWeather.
        assertEquals("9°C", text(R.id.weather_widget_temperature));
        assertTrue(AppPreferences.isWeatherWidgetApplied());
    }

    @Test
    public void addedWidgetShowsTheWeatherOfThePlaceInTheChosenUnit() {
        SettingsMenuTest.consent();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // No permission screen is involved, since fine location was granted just above.
        widgetId = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        // Before any fix arrives, the place field shows the no-weather text.
        assertEquals(app.getString(R.string.weather_widget_no_weather), text(R.id.weather_widget_place));

        simulateBerlin();
        await(() -> text(R.id.weather_widget_place).equals("Berlin"));
        assertEquals("9°C", text(R.id.weather_widget_temperature));
        assertEquals("Overcast clouds", text(R.id.weather_widget_description));

        DetailedSettingsActivity settings = open(DetailedSettingsWidgetGeneralFragment.class);
        tap(settings.findViewById(R.id.setting_temperature));
        ListView units = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes the row's view from the adapter so the click carries a real item view; position 1
        // is the second unit choice.
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 1);
        SettingsMenuTest.idle();
        // 9°C is 48.2°F, shown as 48°F.
        assertEquals("48°F", text(R.id.weather_widget_temperature));
    }
}
