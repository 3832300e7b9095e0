package com.android.launcher3.timmystudios.folder2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.Folder;
import com.android.launcher3.dramerio.model.FolderColorModel;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;
import com.dramerio.gummybutton.GummyButton;

/**
 * Displays one folder colour choice in a RecyclerView list and reports taps on it to its folder.
 * The constructor wires the tap action once, and bind swaps in the colour model each time the
 * holder is reused. A tap before the first bind is ignored.
 */
public class FolderColorHolder extends RecyclerView.ViewHolder {

    private FolderColorModel model;
    private Context context;
    private ImageView colorCircle;

    public FolderColorHolder(View view, Folder folder) {
        super(view);
        context = view.getContext();
        colorCircle = view.findViewById(R.id.folder_color_circle);
        // The item view must itself be a GummyButton, or this cast throws.
        GummyButton button = (GummyButton) view;
        button.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent event) {
                if (model != null) {
                    // The raw screen position of the tap is saved on the folder before select, so
                    // it is already there when the selection is handled.
                    folder.setColoredFolderTouchX(event.getRawX());
                    folder.setColoredFolderTouchY(event.getRawY());
                    model.select();
                }
            }
        });
    }

    public void bind(FolderColorModel colors) {

        this.model = colors;
        int circleDrawableId = R.drawable.oval;
        int colorId = colors.getColorResId();

        // The transparent choice shows the clear icon tinted with the font colour. Every other
        // choice shows the oval multiplied by its own colour.
        if (colorId == R.color.folder_background_transparent) {
            circleDrawableId = R.drawable.clear_icon;
            int textColor = AppPreferences.getFontColor();
            colorCircle.setColorFilter(textColor);
        }else {
            int color = android.support.v4.content.ContextCompat.getColor(context, colorId);
            colorCircle.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        colorCircle.setImageResource(circleDrawableId);
    }
}
