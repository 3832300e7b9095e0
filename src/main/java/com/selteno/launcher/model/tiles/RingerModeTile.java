/*
 * Offers the ringer modes normal, vibrate and silent as a list tile backed by AudioManager.
 * getSelected maps the current ringer mode to one of the states, and apply sets the chosen one. On
 * Android N and later, apply first requires notification policy access.
 */
package com.selteno.launcher.model.tiles;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.ListItem;
import com.selteno.launcher.model.selection.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class RingerModeTile extends ListItem {
    private Context context;
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    private List<SelectableItem> states;

    public RingerModeTile(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The notification manager is fetched only from N on. apply checks the version before
        // using it, so it is never touched while null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        states = new ArrayList<>();
        // Each state is built with a ringer mode constant as its level. apply passes that level to
        // setRingerMode, and getSelected compares it with getRingerMode.
        states.add(new SelectableItem(AudioManager.RINGER_MODE_NORMAL, R.drawable.sound_light_gray));
        states.add(new SelectableItem(AudioManager.RINGER_MODE_VIBRATE, R.drawable.vibration_light_gray));
        states.add(new SelectableItem(AudioManager.RINGER_MODE_SILENT, R.drawable.mute_light_gray));
    }

    @Override
    public int getTitle() {
        return R.string.quick_settings_audio;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public List<SelectableItem> getItems() {
        return states;
    }

    @Override
    public boolean apply(SelectableItem item) {
        // Without policy access the user is sent to the access settings screen, nothing is applied
        // and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return false;
        } else {
            audioManager.setRingerMode(item.getLevel());
            return true;
        }
    }

    @Override
    public SelectableItem getSelected() {
        int current = audioManager.getRingerMode();

        for (SelectableItem level : getItems()) {
            if (level.getLevel() == current)
                return level;
        }
        // A mode not in the list falls back to the first entry, the normal state.
        return states.get(0);
    }
}
