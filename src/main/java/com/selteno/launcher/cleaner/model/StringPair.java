package com.selteno.launcher.cleaner.model;

/**
 * Adds two strings to RecordBase's name and icon; both start as null.
 */
public class StringPair extends RecordBase {
    private String first;
    private String second;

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
