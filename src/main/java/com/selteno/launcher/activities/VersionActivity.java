/*
 * Shows the version screen: onCreate only inflates activity_version and holds no further logic or
 * state.
 */
package com.selteno.launcher.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selteno.launcher.R;

public class VersionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_version);
    }
}
