/*
 * Builds a non-cancelable dialog whose only content is a centered no-connection message.
 */
package com.dramerio.genericthemelibrary.receiver;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

import com.dramerio.genericthemelibrary.R;

/**
 * The blocking dialog a ThemedActivity shows while there is no network connection.
 */
public class GdprDialog extends Dialog {

    public GdprDialog(Activity activity) {
        super(activity);
        // Back presses and outside touches cannot close it; only code can dismiss it.
        setCancelable(false);
        TextView message = new TextView(activity);
        message.setText(R.string.no_internet_connection);
        message.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels; for example, a density of 3.0 gives 72 px.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        setContentView(message);
    }
}
