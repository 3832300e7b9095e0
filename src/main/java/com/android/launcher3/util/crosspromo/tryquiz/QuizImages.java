package com.android.launcher3.util.crosspromo.tryquiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;

/**
 * The three life icons: a full red dot for each life left and a grey one for each life lost.
 */
public class QuizImages {

    public static final int MAX_LIVES = 3;
    private static final int LIFE_COLOR = Color.rgb(229, 57, 53);
    private static final int LOST_COLOR = Color.argb(128, 158, 158, 158);

    public static ArrayList<Drawable> getLifeIcons(Context context, int lives) {
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        ArrayList<Drawable> icons = new ArrayList<>();
        for (int i = 0; i < MAX_LIVES; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setSize(size, size);
            dot.setColor(i < lives ? LIFE_COLOR : LOST_COLOR);
            icons.add(dot);
        }
        return icons;
    }
}
