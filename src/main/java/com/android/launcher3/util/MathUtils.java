package com.android.launcher3.util;

import java.util.Random;

/**
 * Small numeric helpers shared by views and animations.
 */
public class MathUtils {

    /**
     * Maps value from the range inMin..inMax onto outMin..outMax, linearly and without clamping.
     * e.g. mapRange(51, 0, 100, 0, 255) is 20.
     */
    public static float mapRange(float value, float outMin, float outMax, float inMin, float inMax) {
        if (inMax == inMin) {
            return outMin;
        }
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(Random random, int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * A random float from min (included) to max.
     */
    public static float randomFloat(Random random, float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle in degrees of the line from (x1, y1) to (x2, y2), measured from the X axis with the
     * screen's Y axis pointing down.
     */
    public static double getAngle(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
