package com.selteno.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selteno.launcher.activities.CallReminderActivity;
import com.selteno.launcher.utilities.AppUtils;

import java.util.Date;

/**
 * Follows the phone state (ringing, off hook, idle) and the outgoing-call number; when a call
 * ends it starts CallReminderActivity with the number, the call's start and end dates (none for
 * a missed call) and whether it was incoming. Only while the call reminder is on and its
 * permissions are granted.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    // A new receiver object handles each broadcast, so the call in progress is kept here.
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static String number;
    private static Date startDate;
    private static boolean incoming;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // The system may send each state twice, the number only in one of them; after the call
        // ends a late number would stay for the next call.
        if (incomingNumber != null && !TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            number = incomingNumber;
        }
        if (state == null || state.equals(lastState)) {
            return;
        }
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            incoming = true;
            startDate = null;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Off hook without ringing first is a call the user placed.
            incoming = TelephonyManager.EXTRA_STATE_RINGING.equals(lastState);
            startDate = new Date();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (number != null && AppUtils.hasContactAndCallPermissions(context)) {
                Intent reminder = new Intent(context, CallReminderActivity.class);
                reminder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reminder.putExtra("NUMBER_EXTRA", number);
                // Ringing straight to idle is a missed call: no dates.
                if (!TelephonyManager.EXTRA_STATE_RINGING.equals(lastState) && startDate != null) {
                    reminder.putExtra("START_DATE_EXTRA", startDate);
                    reminder.putExtra("END_DATE_EXTRA", new Date());
                }
                reminder.putExtra("TYPE_EXTRA", incoming);
                context.startActivity(reminder);
            }
            number = null;
            startDate = null;
        }
        lastState = state;
    }
}
