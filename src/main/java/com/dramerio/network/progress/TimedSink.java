package com.dramerio.network.progress;

/**
 * Receives a min and max span and supplies a label.
 */
public interface TimedSink {
    void setSpan(long min, long max);
    String getLabel();
}
