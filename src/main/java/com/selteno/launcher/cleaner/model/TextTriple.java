package com.selteno.launcher.cleaner.model;

/**
 * Same shape as StringTriple: three strings over RecordBase's name and icon, all null until set.
 */
public class TextTriple extends RecordBase {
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
