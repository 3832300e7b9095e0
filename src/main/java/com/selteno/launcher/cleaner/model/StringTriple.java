package com.selteno.launcher.cleaner.model;

/**
 * Adds three strings to RecordBase's name and icon. All start as null, and the setters accept any
 * value.
 */
public class StringTriple extends RecordBase {
    private String first;
    private String second;
    private String third;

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

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
