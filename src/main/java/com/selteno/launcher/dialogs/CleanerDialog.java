package com.selteno.launcher.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog of the home-screen cleaner alerts; CleanerAlertManager sets its layout, texts and
 * buttons.
 */
public class CleanerDialog extends Dialog {

    public CleanerDialog(Context context) {
        super(context);
    }
}
