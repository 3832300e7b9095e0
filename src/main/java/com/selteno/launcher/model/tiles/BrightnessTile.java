/*
 * Exposes screen brightness as a value tile backed by the system SCREEN_BRIGHTNESS setting.
 * getCurrentValue reads the setting and rescales it with MathUtils.mapRange. applyValue rescales
 * the requested value, writes the setting and also sets the window's own brightness so the change
 * shows at once.
 */
package com.selteno.launcher.model.tiles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.ValueItem;

public class BrightnessTile extends ValueItem {
    private Activity activity;
    private Window window;
    private ContentResolver contentResolver;

    public BrightnessTile(Activity activity) {
        this.activity = activity;
        window = activity.getWindow();
        contentResolver = activity.getContentResolver();
    }

    @Override
    public int getCurrentValue() {
        // A missing setting reads as 0.
        int brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        // System brightness 0..255 mapped to a 0..100 scale
        return (int) MathUtils.mapRange(brightness, 0f, 100f, 0f, 255f);
    }

    @Override
    protected boolean applyValue(int value) {
        // From Android M, writing system settings needs a permission the user grants in settings.
        // Without it, the method opens that screen for this package, applies nothing and returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            try {
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return false;
        } else {
            int brightness = (int) MathUtils.mapRange(value, 0f, 255f, 0f, 100f);
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);

            // The window attribute overrides the system level for this activity's window only.
            // Android's screenBrightness is a fraction up to 1, hence the separate mapping from
            // the one used for the setting.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = MathUtils.mapRange(value, 0f, 1f, 0f, 100f);
            window.setAttributes(lp);
            return true;
        }
    }

    @Override
    public int getTitle() {
        return R.string.quick_settings_brightness_title;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getIcon() {
        return R.drawable.autobright_light_gray;
    }
}
