/*
 * Accepts a min and max range and supplies a title.
 */
package com.dramerio.network.progress;

public interface TimedSource {
    void setRange(long min, long max);
    String getTitle();
}
