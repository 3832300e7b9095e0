package com.selteno.launcher.model;

/**
 * The scale a temperature is shown in.
 */
public enum TemperatureUnit {
    CELSIUS,
    FAHRENHEIT
}
