package com.selteno.launcher.widgets.appnext;

public class TemperatureConverter {

    public static int celsiusToFahrenheit(int degreesCelsius) {
        // The cast truncates toward zero, e.g. 21 °C gives 69.8, returned as 69.
        return (int) ((degreesCelsius * 1.8) + 32); //to prevent the decimal part in the result
    }
}
