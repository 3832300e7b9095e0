package com.android.launcher3.dramerio.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.selteno.launcher.R;
import util.log.Logger;

/**
 * Not cancelable, so back or an outside touch does not close it. The message is kept in a field
 * because the view only exists after onCreate.
 */
public class LoadingDialog extends ProgressDialog
{
    TextView messageView;
    String message;

    /**
     * Constructor
     */
    public LoadingDialog(Context context)
    {
        // Both constructors use CompactDialogTheme; this one starts with the default loading text.
        super(context,R.style.CompactDialogTheme);

        // Loading dialog
        message = context.getResources().getString(R.string.loading);

        // Cancelable
        setCancelable(false);
    }

    /**
     * Constructor
     */
    public LoadingDialog(Context context, String message)
    {
        // Constructor
        super(context,R.style.CompactDialogTheme);

        // Loading dialog
        this.message = message;

        // Cancelable
        setCancelable(false);
    }

    /**
     * Creates the loading dialog
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Create
        super.onCreate(savedInstanceState);

        // Loading screen
        setContentView(R.layout.dialog_loading_screen);

        // Message view
        messageView = findViewById(R.id.message);

        // Message
        messageView.setText(message);
    }

    /**
     * Sets the message to show
     */
    @Override
    public void setMessage(CharSequence message)
    {
        // Message
        this.message = (message == null ? null : message.toString());

        // Message view
        if (messageView != null)
        {
            // Before onCreate messageView is null; the stored message is applied there instead.
            messageView.setText(message);
        }
    }

    /**
     * Dismisses the dialog
     */
    @Override
    public void dismiss()
    {
        // Context
        Context context = getContext();
        // Skips dismissal when the owning Activity is destroyed (API 17 and up) or finishing
        // (older versions), since its window may already be gone.
        if (context instanceof Activity)
        {
            // Get the activity
            Activity activity = (Activity) context;

            // Check if it finishing or destroyed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing())
            {
                // Do nothing
                return;
            }
        }

        // Is it showing
        if (!isShowing())
        {
            // Do nothing
            return;
        }

        // Dismiss dialog
        try
        {
            // Super
            super.dismiss();
        }
        catch (Exception e)
        {
            // Do nothing
        }
    }

    /**
     * Shows a loading dialog
     */
    public static LoadingDialog showLoading(Context context, CharSequence message)
    {
        // Create the loading dialog
        LoadingDialog loadingDialog = create(context, message);

        // A failed show is only logged, and the dialog is still returned. Dismissing it later is a
        // no-op because it is not showing. create() replaces the default text with the given
        // message, and a null message clears it.
        try
        {
            // Show the loading dialog
            loadingDialog.show();
        }
        catch (Exception e)
        {
            // Log it
            Logger.error(e.getMessage());
        }

        // Return the loading dialog
        return loadingDialog;
    }

    /**
     * Creates the loading dialog
     */
    public static LoadingDialog create(Context context, CharSequence message)
    {
        // Create the loading dialog
        LoadingDialog loadingDialog = new LoadingDialog(context);

        // Set the message
        loadingDialog.setMessage(message);

        // Return the loading dialog
        return loadingDialog;
    }
}
