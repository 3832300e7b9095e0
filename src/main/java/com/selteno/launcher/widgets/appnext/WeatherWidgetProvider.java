/*
 * Redraws every placed weather widget in two pushes: first at once from the last saved weather
 * response, then again when the action list has loaded. refreshWeather is only started here, and
 * the text drawn comes from the response already saved, so newly fetched weather shows on a later
 * update. The actions callback reuses the same RemoteViews, so its push carries the weather text
 * together with the action names.
 */
package com.selteno.launcher.widgets.appnext;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.appnext.actionssdk.ActionData;
import com.appnext.actionssdk.callback.OnActionsLoaded;
import com.selteno.launcher.R;

import java.util.ArrayList;

/**
 * The home-screen weather widget: asks for fresh weather, then shows the saved one in the chosen
 * unit, with the actions the widget settings keep.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        WeatherManager weatherManager = WeatherManager.getInstance(context);
        weatherManager.refreshWeather();

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        String response = weatherManager.getSavedWeatherResponse();
        // A missing saved response and one that fails to parse both end in the no-weather text in
        // the place field.
        WeatherData weather = response == null ? null : WeatherManager.parseWeather(response, context);
        if (weather == null) {
            views.setTextViewText(R.id.weather_widget_place, context.getString(R.string.weather_widget_no_weather));
        } else {
            // Any sign other than "c" means Fahrenheit, as in the widget settings.
            boolean fahrenheit = !"c".equals(SmartPreferences.getInstance(context).getString("tempSign", "c"));
            views.setTextViewText(R.id.weather_widget_place, weather.getName());
            // Celsius is the stored unit; Fahrenheit is computed from it only for display.
            views.setTextViewText(R.id.weather_widget_temperature, fahrenheit
                    ? TemperatureConverter.celsiusToFahrenheit(weather.temperature) + "°F" : weather.getTemperature() + "°C");
            views.setTextViewText(R.id.weather_widget_description, weather.capitalizeDescription());
        }
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        ActionSdkProvider.from(context).getSdk().loadActions(new OnActionsLoaded() {
            @Override
            public void onActionsLoaded(ArrayList<ActionData> actions) {
                StringBuilder names = new StringBuilder();
                for (ActionData action : actions) {
                    // Shown unless the settings turned it off, as on the actions page.
                    if (SmartPreferences.getInstance(context).getBoolean(action.getActionParam(), true)) {
                        // The separator goes only between entries, so two enabled actions give "A,
                        // B"; with none enabled the field is set to empty text.
                        names.append(names.length() == 0 ? "" : ", ").append(action.getActionName());
                    }
                }
                views.setTextViewText(R.id.weather_widget_actions, names);
                // Second push of the same views, now carrying both the weather and the action
                // names.
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            }
        });
    }
}
