package com.android.launcher3;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewAnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.dramerio.folder.FolderColorAdapter;
import com.android.launcher3.dramerio.model.FolderColorModel;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.selteno.launcher.R;
import com.selteno.launcher.utilities.FolderColors;

import java.util.ArrayList;
import java.util.List;

/**
 * An open desktop folder: its title, its shortcuts and the colour picker. A chosen colour is
 * stored with the folder and spreads from where the swatch was touched; the panel shows it at the
 * theme's opacity.
 */
public class Folder extends LinearLayout implements FolderColorModel.OnColorSelectedListener {

    /** The colours offered, in picker order; the last one is the see-through background. */
    public static final int[] FOLDER_COLORS = {
            R.color.folder_background_0, R.color.folder_background_1, R.color.folder_background_2,
            R.color.folder_background_3, R.color.folder_background_4, R.color.folder_background_5,
            R.color.folder_background_6, R.color.folder_background_7, R.color.folder_background_8,
            R.color.folder_background_9, R.color.folder_background_10, R.color.folder_background_11,
            R.color.folder_background_12, R.color.folder_background_13, R.color.folder_background_14,
            R.color.folder_background_15, R.color.folder_background_transparent
    };

    private Launcher launcher;
    private FolderInfo info;
    private RecyclerView colorPicker;
    private float coloredFolderTouchX = -1;
    private float coloredFolderTouchY = -1;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the folder's title, shortcuts and colour picker, on the theme's folder panel at the
     * theme's opacity until a colour is chosen.
     */
    public void bind(FolderInfo info) {
        this.launcher = (Launcher) getContext();
        this.info = info;
        TextView title = findViewById(R.id.folder_title);
        title.setText(info.title);
        launcher.applyLabelStyle(title);

        RecyclerView contents = findViewById(R.id.folder_contents);
        int columns = LauncherAppState.getInstance().getDeviceProfile().countX;
        contents.setLayoutManager(new GridLayoutManager(launcher, columns));
        contents.setAdapter(launcher.new ItemAdapter(new ArrayList<ItemInfo>(info.contents), -1));

        colorPicker = findViewById(R.id.folder_colors);
        colorPicker.setLayoutManager(new LinearLayoutManager(launcher, LinearLayoutManager.HORIZONTAL, false));
        FolderColorAdapter adapter = new FolderColorAdapter(colorPicker, this);
        colorPicker.setAdapter(adapter);
        List<FolderColorModel> colors = new ArrayList<>();
        for (int colorResId : FOLDER_COLORS) {
            colors.add(new FolderColorModel(colorResId, this));
        }
        adapter.setItems(colors);

        if (info.color == 0) {
            Drawable back = ThemeHelper.getCurrentTheme().appFuncFolderBack.getDrawable().mutate();
            back.setAlpha(Math.round(255 * ThemeHelper.getThemeOpacity()));
            setBackground(back);
        } else {
            setBackgroundColor(panelColor(launcher, info.color));
        }
    }

    public FolderInfo getInfo() {
        return info;
    }

    /**
     * The folder's background colour; the default folder colour when none was chosen.
     */
    public static int backgroundColor(Context context, int colorResId) {
        if (colorResId == R.color.folder_background_transparent) {
            return ContextCompat.getColor(context, R.color.folder_background_transparent);
        }
        return FolderColors.resolveFolderColor(context, colorResId);
    }

    /**
     * The open folder's panel colour: the folder colour at the theme's opacity.
     */
    static int panelColor(Context context, int colorResId) {
        int color = backgroundColor(context, colorResId);
        int alpha = Math.round(Color.alpha(color) * ThemeHelper.getThemeOpacity());
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setColoredFolderTouchX(float rawX) {
        coloredFolderTouchX = rawX;
    }

    public void setColoredFolderTouchY(float rawY) {
        coloredFolderTouchY = rawY;
    }

    @Override
    public void onColorSelected(int colorResId) {
        info.color = colorResId;
        ScreenDb.updateItemInDatabase(launcher, info);
        setBackgroundColor(panelColor(launcher, colorResId));
        if (isAttachedToWindow() && coloredFolderTouchX >= 0 && coloredFolderTouchY >= 0) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            int centerX = (int) coloredFolderTouchX - location[0];
            int centerY = (int) coloredFolderTouchY - location[1];
            float radius = (float) Math.hypot(Math.max(centerX, getWidth() - centerX), Math.max(centerY, getHeight() - centerY));
            try {
                Animator reveal = ViewAnimationUtils.createCircularReveal(this, centerX, centerY, 0, radius);
                reveal.start();
            } catch (Exception ignored) {
                // the colour is set already; only the spreading effect is lost
            }
        }
        launcher.onFolderChanged(info);
    }
}
