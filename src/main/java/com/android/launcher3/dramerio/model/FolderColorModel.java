package com.android.launcher3.dramerio.model;

/**
 * One swatch of the folder colour picker: a colour resource and what happens when it is chosen.
 */
public class FolderColorModel {

    public interface OnColorSelectedListener {
        void onColorSelected(int colorResId);
    }

    private final int colorResId;
    private final OnColorSelectedListener listener;

    public FolderColorModel(int colorResId, OnColorSelectedListener listener) {
        this.colorResId = colorResId;
        this.listener = listener;
    }

    public int getColorResId() {
        return colorResId;
    }

    public void select() {
        if (listener != null) {
            listener.onColorSelected(colorResId);
        }
    }
}
