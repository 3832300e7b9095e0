package com.android.launcher3.timmystudios.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened by a smart-folder ad shortcut: opens the ad's deep link, or its URL when no app takes
 * the deep link, and closes.
 */
public class FolderAdActivity extends Activity {

    public static final String KEY_DEEP_LINK = "KEY_DEEP_LINK";
    public static final String KEY_URL = "KEY_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!open(intent.getStringExtra(KEY_DEEP_LINK))) {
            open(intent.getStringExtra(KEY_URL));
        }
        finish();
        overridePendingTransition(0, 0);
    }

    private boolean open(String link) {
        if (link == null || link.length() == 0) {
            return false;
        }
        try {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(view);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
