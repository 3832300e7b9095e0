/*
 * Holds one parsed weather report; the no-argument constructor gives temperature 0 and empty
 * strings.
 */
package com.selteno.launcher.widgets.appnext;

public class WeatherData {

    int temperature;
    String country;
    String name;
    String description;
    String icon;

    public WeatherData() {
        this(0, "", "", "", "");
    }

    public WeatherData(int temperature, String country, String name, String description, String icon) {
        this.temperature = temperature;
        this.country = country;
        this.name = name;
        this.description = description;
        this.icon = icon;
    }


    /**
     * No unit conversion happens here: 21 becomes "21".
     */
    public String getTemperature() {
        return String.valueOf(this.temperature);
    }

    public String getName() {
        return name;
    }

    /**
     * Overwrites the stored description as well as returning it, so "light rain" becomes "Light
     * rain". The description must be non-empty, since substring(0, 1) throws on an empty string.
     */
    public String capitalizeDescription() {
        String firstLetter = description.substring(0, 1);
        description = description.substring(1);
        description = firstLetter.toUpperCase().concat(description);
        return description;

    }

    public String getIcon() {
        return icon;
    }


}
