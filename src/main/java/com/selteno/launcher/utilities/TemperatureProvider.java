/*
 * Lists the sysfs thermal directory and reads the temp file of each entry whose name starts with
 * thermal_zone. It keeps the largest reading that is above 0 and below 150 °C. A zone whose file
 * cannot be read or parsed is skipped, so if no zone qualifies the result stays at 0.
 */
package com.selteno.launcher.utilities;

import com.selteno.launcher.model.Temperature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the device temperature from the kernel's thermal zones: the highest plausible reading,
 * or 0 °C when no zone can be read.
 */
public class TemperatureProvider {

    private static final String THERMAL_PATH = "/sys/class/thermal/";

    public static Temperature getTemperature() {
        // Starting at 0 means negative or zero readings can never win.
        float highest = 0f;
        File[] zones = new File(THERMAL_PATH).listFiles();
        if (zones != null) {
            for (File zone : zones) {
                if (!zone.getName().startsWith("thermal_zone")) {
                    continue;
                }
                Float celsius = readCelsius(new File(zone, "temp"));
                // Example: with highest at 38, a zone reading 45.5 replaces it, while a zone
                // reading 200 is dropped as implausible.
                if (celsius != null && celsius > highest && celsius < 150f) {
                    highest = celsius;
                }
            }
        }
        return new Temperature(highest);
    }

    /**
     * Zones report whole degrees or, more often, millidegrees.
     */
    private static Float readCelsius(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            float value = Float.parseFloat(line.trim());
            // Any value of magnitude 1000 or more is taken as millidegrees, so 42000 becomes 42.0
            // while 42 stays 42.0.
            return Math.abs(value) >= 1000f ? value / 1000f : value;
        } catch (IOException | NumberFormatException e) {
            // An unreadable file or non-numeric text gives null, which the caller skips.
            return null;
        } finally {
            if (reader != null) {
                try {
                    // A failure to close is ignored because the value has already been read.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
