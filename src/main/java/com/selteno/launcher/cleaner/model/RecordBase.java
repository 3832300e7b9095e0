package com.selteno.launcher.cleaner.model;

/**
 * Shared name and count for the model types. Name starts null and count starts at 0.
 */
public class RecordBase {
    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
