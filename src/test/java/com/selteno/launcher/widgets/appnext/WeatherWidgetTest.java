package com.selteno.launcher.widgets.appnext;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static com.selteno.launcher.activities.SettingsMenuTest.open;
import static com.selteno.launcher.activities.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.SettingsMenuTest;
import com.selteno.launcher.fragments.detailed_settings.appnext.DetailedSettingsWidgetGeneralFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        for (Class<?> type : new Class<?>[]{SmartPreferences.class, WeatherManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    @Test
    public void addedWidgetShowsTheWeatherOfThePlaceInTheChosenUnit() {
        SettingsMenuTest.consent();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        assertEquals(app.getString(R.string.weather_widget_no_weather), text(R.id.weather_widget_place));

        Location berlin = new Location(LocationManager.GPS_PROVIDER);
        berlin.setLatitude(52.5);
        berlin.setLongitude(13.4);
        berlin.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(berlin);
        await(() -> text(R.id.weather_widget_place).equals("Berlin"));
        assertEquals("9°C", text(R.id.weather_widget_temperature));
        assertEquals("Overcast clouds", text(R.id.weather_widget_description));

        DetailedSettingsActivity settings = open(DetailedSettingsWidgetGeneralFragment.class);
        tap(settings.findViewById(R.id.setting_temperature));
        ListView units = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 1);
        SettingsMenuTest.idle();
        assertEquals("48°F", text(R.id.weather_widget_temperature));
    }
}
