/*
 * Full-screen onboarding dialog that asks the user to make this app the default launcher, with a
 * cancel button and an OK button that restarts the launcher activity. Closing logs an onboarding
 * analytics event at step 3 whose popupDismiss value records how it closed: Cancel, OK, or
 * HomeOrBack when the dialog is dismissed by any path other than the two buttons. The
 * dismissedByUser flag links the button handlers to the dismiss override so that a button close is
 * not also logged as HomeOrBack.
 */
package com.android.launcher3.dramerio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

public class CheckDefaultLauncherDialog extends Dialog
{
    // Root view of the dialog
    private View rootView;

    private int normalColor;
    private int pressedColor;

    /**
     * Set by a button just before it dismisses; while true, the dismiss override skips the
     * HomeOrBack event. Nothing resets it, so it stays true for the rest of this dialog's life.
     */
    private boolean dismissedByUser = false;

    public CheckDefaultLauncherDialog(Activity activity)
    {
        super(activity);
        // Get the root view
        rootView = activity.getLayoutInflater().inflate(R.layout.dialog_check_default_launcher, null, false);

        // Sets the content view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);

        // Sets the window width and height
        Window window = getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The transparent background plus the MATCH_PARENT layout lets the inflated layout
            // fill the whole screen instead of sitting in the default dialog frame.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }
        }

        normalColor = ContextCompat.getColor(getContext(), R.color.dialog_check_default_launcher_background_color);
        pressedColor = ContextCompat.getColor(getContext(), R.color.dialog_check_default_launcher_background_pressed_color);

        String body = activity.getString(R.string.dialog_check_default_launcher_body);
        // Plain text replacement, not formatting: every literal %s in the body is replaced with
        // the app name, e.g. "Set %s as default" becomes that sentence with the app's name in
        // place of %s.
        body = body.replace("%s", getContext().getString(R.string.app_name));
        ((TextView) rootView.findViewById(R.id.dialog_check_default_launcher_body)).setText(body);

        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN)
                {
                    view.setBackgroundColor(pressedColor);
                }
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    view.setBackgroundColor(normalColor);
                }

                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires after the pressed colour is shown; CANCEL restores the normal colour when
                // the gesture is aborted.
                return false;
            }
        };

        TextView callToAction = rootView.findViewById(R.id.dialog_check_default_launcher_negative_button);
        callToAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle bundle = new Bundle();
                bundle.putString("popupDismiss", "Cancel");
                bundle.putInt("step", 3);
                UberAnalytics.getInstance().logEvent(7,"onboard",bundle, 1.0);

                if (isShowing())
                {
                    // Set before dismiss() so the override does not log a second, HomeOrBack,
                    // event.
                    dismissedByUser = true;
                    dismiss();
                }
            }
        });

        callToAction.setOnTouchListener(touchListener);

        callToAction = rootView.findViewById(R.id.dialog_check_default_launcher_positive_button);
        callToAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle bundle = new Bundle();
                bundle.putString("popupDismiss", "OK");
                bundle.putInt("step", 3);
                UberAnalytics.getInstance().logEvent(7,"onboard",bundle, 1.0);

                ApplicationManager.getInstance().restartLauncherActivity(CheckDefaultLauncherDialog.class);

                if (isShowing())
                {
                    dismissedByUser = true;
                    dismiss();
                }
            }
        });

        callToAction.setOnTouchListener(touchListener);
    }

    @Override
    public void show()
    {
        // The same inflated root view is set again before every show.
        setContentView(rootView);
        super.show();
    }

    @Override
    public void dismiss()
    {

        if(!dismissedByUser){
            Bundle bundle = new Bundle();
            bundle.putString("popupDismiss", "HomeOrBack");
            bundle.putInt("step", 3);
            UberAnalytics.getInstance().logEvent(7,"onboard",bundle, 1.0);
        }

        try
        {
            // Any exception from the platform dismissal is swallowed, so closing never throws to
            // the caller.
            super.dismiss();
        }
        catch (Exception e)
        {
        }
    }


}
