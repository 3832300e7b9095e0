/*
 * Holds two strings on top of RecordBase's name and icon; each starts as "N/A" rather than null
 * until it is set.
 */
package com.selteno.launcher.cleaner.model;

public class PlaceholderPair extends RecordBase {
    private String first = "N/A";
    private String second = "N/A";

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
