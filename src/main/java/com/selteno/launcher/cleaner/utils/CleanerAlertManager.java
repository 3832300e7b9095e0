/*
 * Builds and shows a single modal alert from an Intent: the action string picks the icon, message
 * and button text, and extras override the defaults. The alert is kept in one shared field, so a
 * new show call dismisses any alert still on screen before creating its replacement. The action
 * button either opens a promo link, hands off to the launcher's call-reminder handler, or starts
 * BoostActivity with a mode flag matching the action. Showing and clicking both log an analytics
 * event tagged with the intent's event-name extra.
 */
package com.selteno.launcher.cleaner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.squareup.picasso.Picasso;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.dialogs.CleanerDialog;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

public class CleanerAlertManager {
    /**
     * Created eagerly when the class loads, so getInstance normally just returns this object.
     */
    private static CleanerAlertManager instance = new CleanerAlertManager();
    /**
     * The alert currently or most recently shown; it is kept across calls so an older alert can be
     * dismissed when a new one arrives.
     */
    private CleanerDialog dialog;

    //Singleton
    private CleanerAlertManager() {
    }

    public static CleanerAlertManager getInstance() {
        if (instance == null) {
            instance = new CleanerAlertManager();
        }
        return instance;
    }

    /**
     * Does nothing when the intent has no action, or when the context is an activity that is
     * finishing, so no dialog window is attached to an activity that is going away.
     */
    public void show(final Context context, final Intent intent) {
        if(intent.getAction() == null) {
            return;
        }

        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }

        // Closes a still-visible earlier alert so only one is on screen at a time.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new CleanerDialog(context);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cleaner_alert_view);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ImageView iconClean = dialog.findViewById(R.id.iv_clean_icon);
        TextView tvAlertMessage = dialog.findViewById(R.id.tv_alert_message);
        tvAlertMessage.setTextColor(context.getResources().getColor(R.color.alert_message_color));
        Button btnAction = dialog.findViewById(R.id.btn_alert_action);
        ImageView cancelBtn = dialog.findViewById(R.id.iv_close);
        ImageView imgAdIcon = dialog.findViewById(R.id.ad_icon);
        // Hidden by default; only the cross-promo case makes it visible again.
        imgAdIcon.setVisibility(View.GONE);

        // Zero is the "not supplied" default: with no extra the value is 0 and the layout's button
        // style stays. Any other value is used as a background resource and also switches the
        // button text to the light color.
        int buttonColorRes = intent.getIntExtra("EXTRA_BUTTON_COLOR", 0);
        if (buttonColorRes != 0) {
            btnAction.setBackgroundResource(buttonColorRes);
            btnAction.setTextColor(context.getResources().getColor(R.color.text_light));
        }

        // Each case sets the icon from EXTRA_ICON_RESOURCE, falling back to the app icon, and uses
        // EXTRA_MESSAGE and EXTRA_ACTION when present, otherwise a per-action default string; an
        // action not listed here keeps the layout's defaults.
        switch (intent.getAction()) {
            case "ACTION_BATTERY_BOOST":
                iconClean.setImageResource(intent.getIntExtra("EXTRA_ICON_RESOURCE", R.mipmap.icon));
                String batteryMessage = intent.getStringExtra("EXTRA_MESSAGE");
                tvAlertMessage.setText((batteryMessage == null ? context.getResources().getString(R.string.default_alert_battery_boost) :
                        batteryMessage));
                String batteryAction = intent.getStringExtra("EXTRA_ACTION");
                btnAction.setText((batteryAction == null ? context.getResources().getString(R.string.notification_extend) :
                        batteryAction));
                break;
            case "ACTION_APP_BOOST":
                iconClean.setImageResource(intent.getIntExtra("EXTRA_ICON_RESOURCE", R.mipmap.icon));
                String boostMessage = intent.getStringExtra("EXTRA_MESSAGE");
                tvAlertMessage.setText((boostMessage == null ? context.getResources().getString(R.string.default_alert_app_boost) :
                        boostMessage));
                String boostAction = intent.getStringExtra("EXTRA_ACTION");
                btnAction.setText((boostAction == null ? context.getResources().getString(R.string.notification_boost) :
                        boostAction));
                break;
            case "ACTION_FILE_CLEAN":
                iconClean.setImageResource(intent.getIntExtra("EXTRA_ICON_RESOURCE", R.mipmap.icon));
                String cleanerMessage = intent.getStringExtra("EXTRA_MESSAGE");
                tvAlertMessage.setText((cleanerMessage == null ? context.getResources().getString(R.string.default_alert_file_clean) :
                        cleanerMessage));
                String cleanerAction = intent.getStringExtra("EXTRA_ACTION");
                btnAction.setText((cleanerAction == null ? context.getResources().getString(R.string.notification_scan) :
                        cleanerAction));
                break;
            case "ACTION_CPU_COOL":
                iconClean.setImageResource(intent.getIntExtra("EXTRA_ICON_RESOURCE", R.mipmap.icon));
                // This case has no default strings, so the message and button text come only from
                // the extras.
                tvAlertMessage.setText(intent.getStringExtra("EXTRA_MESSAGE"));
                btnAction.setText(intent.getStringExtra("EXTRA_ACTION"));
                break;
            case "ACTION_CALL_REMINDER":
                iconClean.setImageResource(intent.getIntExtra("EXTRA_ICON_RESOURCE", R.mipmap.icon));
                String callReminder = intent.getStringExtra("EXTRA_MESSAGE");
                tvAlertMessage.setText((callReminder == null ? context.getResources().getString(R.string.alert_call_reminder_message)
                        : callReminder));
                String callReminderAction = intent.getStringExtra("EXTRA_ACTION");
                btnAction.setText(
                        (callReminderAction == null ? context.getResources().getString(R.string.alert_call_reminder_action) :
                        callReminderAction));
                // The call reminder can't be dismissed by back or an outside tap; only the close
                // icon or the action button closes it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case "ACTION_CROSS_PROMO":
                iconClean.setImageResource(intent.getIntExtra("EXTRA_ICON_RESOURCE", R.mipmap.icon));
                tvAlertMessage.setText(intent.getStringExtra("EXTRA_MESSAGE"));
                // The button text is fixed here regardless of EXTRA_ACTION.
                btnAction.setText(context.getString(R.string.download));
                imgAdIcon.setVisibility(View.VISIBLE);
                // Picasso loads the remote icon asynchronously into the same view, replacing the
                // resource icon set just above once it arrives.
                Picasso.with(context).load(intent.getStringExtra("EXTRA_ICON_URL")).into(iconClean);
                break;
        }

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alert is dismissed before any navigation, whatever the action.
                dialog.dismiss();

                if (intent.getAction().equals("ACTION_CROSS_PROMO")) {
                    Uri uri = Uri.parse(intent.getStringExtra("CROSS_PROMO_URL"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK, as for the cleaner below, when context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                } else if (intent.getAction().equals("ACTION_CALL_REMINDER")) {
                    // Only a Launcher context can take the call-reminder action; from any other
                    // context the click just closes the alert.
                    if(context instanceof Launcher) {
                        ((Launcher)context).onCallReminderAction();
                    }
                    return;
                }

                // All remaining actions open BoostActivity in a fresh task, clearing any existing
                // task for it.
                Intent cleanerIntent = new Intent(view.getContext(), BoostActivity.class);
                cleanerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Adds one boolean mode flag per action; an action with no case here starts
                // BoostActivity without a mode flag.
                switch (intent.getAction()) {
                    case "ACTION_APP_BOOST":
                        cleanerIntent.putExtra("EXTRA_BOOST", true);
                        break;
                    case "ACTION_BATTERY_BOOST":
                        cleanerIntent.putExtra("EXTRA_EXTEND", true);
                        break;
                    case "ACTION_FILE_CLEAN":
                        cleanerIntent.putExtra("EXTRA_SCAN", true);
                        break;
                    case "ACTION_CPU_COOL":
                        cleanerIntent.putExtra("EXTRA_COOL", true);
                        break;
                }

                // EXTRA_MESSAGE_ON_BOOST from the alert intent is passed on as EXTRA_MESSAGE to
                // BoostActivity only when it is set.
                String boostMessage = intent.getStringExtra("EXTRA_MESSAGE_ON_BOOST");
                if (boostMessage != null) {
                    cleanerIntent.putExtra("EXTRA_MESSAGE", boostMessage);
                }

                String eventNameLog = intent.getStringExtra("EXTRA_EVENT_NAME_LOG");
                UberAnalytics.getInstance().logActionEvent("CleanerAlert", "ClickCleanerAlert",
                        eventNameLog);
                context.startActivity(cleanerIntent);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        String eventNameLog = intent.getStringExtra("EXTRA_EVENT_NAME_LOG");
        // Uses the same event-name extra as the click log.
        UberAnalytics.getInstance().logActionEvent("CleanerAlert", "ShowCleanerAlert", eventNameLog);

        dialog.show();

        // Recorded only after the dialog is shown; the early returns above skip it.
        AppPreferences.markCleanerDeviceAlertEventBased();
    }
}
