/*
 * Builds the launcher settings screen: a row that makes the app the default launcher, rows that
 * open the theme and wallpaper store activities, and switches for the call reminder and
 * notification badges. Both switches act only on user presses. Turning one on may request runtime
 * permissions, and onRequestPermissionsResult then finishes the work by storing the preference in
 * AppPreferences and updating the switch. The two request codes keep the two permission flows
 * apart in that callback. A badge denial opens a dialog whose OK button asks again, and onResume
 * hides the default-launcher row while the app already is the default launcher.
 */
package com.selteno.launcher.fragments.detailed_settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.ThemeListActivity;
import com.selteno.launcher.activities.WallpapersThemeStoreActivity;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.selteno.launcher.utilities.AppUtils;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.gummybutton.GummyButton;

public class DetailedSettingsLauncherFragment extends BasicDetailedSettingsFragment
{
    /**
     * These request codes go to requestPermissions and are matched in onRequestPermissionsResult;
     * they must differ, or one flow's result would be handled by the other.
     */
    public static final int BADGES_PERMISSIONS_ID = 1001;
    public static final int CALL_REMINDER_PERMISSION = 1002;

    /**
     * Kept as a field because onResume toggles its visibility on every resume, after the view has
     * been built.
     */
    private GummyButton itemActivateRoot;

    TextView mEnableBadgesLabel;

    /**
     * Kept as a field so the permission result, which arrives asynchronously, can set this switch
     * checked or unchecked.
     */
    SwitchCompat mEnableBadgesSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setContentView(R.layout.fragment_detailed_settings_launcher, container);
        setTitle(R.string.detailed_settings_launcher_settings);

        itemActivateRoot = (GummyButton) findViewById(R.id.setting_launcher_enabled);
        ((ImageView) itemActivateRoot.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.launcher);
        ((TextView) itemActivateRoot.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_launcher_activate);
        itemActivateRoot.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                // Asks ApplicationManager to restart the launcher activity, passing this
                // fragment's class; onResume hides this row once isDefaultLauncher reports true.
                ApplicationManager.getInstance().restartLauncherActivity(DetailedSettingsLauncherFragment.class);
            }
        });

        GummyButton themes = (GummyButton) findViewById(R.id.setting_launcher_themes);
        ((ImageView) themes.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.ic_tab_themes);
        ((TextView) themes.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_launcher_themes);
        themes.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                Intent intent = new Intent(getContext(), ThemeListActivity.class);
                // Both store activities are started with this extra set to true.
                intent.putExtra("PARAM_DEFAULT_ON_BACK_PRESS_BEHAVIOUR", true);
                getContext().startActivity(intent);
            }
        });


        GummyButton wallpapers = (GummyButton) findViewById(R.id.setting_launcher_wallpapers);
        ((ImageView) wallpapers.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.ic_tab_wallpapers);
        ((TextView) wallpapers.findViewById(R.id.detailed_setting_title)).setText(R.string.detailed_settings_launcher_wallpapers);
        wallpapers.setAction(new GummyButton.Action()
        {
            @Override
            public void onAction(MotionEvent e)
            {
                Intent intent = new Intent(getContext(), WallpapersThemeStoreActivity.class);
                intent.putExtra("PARAM_DEFAULT_ON_BACK_PRESS_BEHAVIOUR", true);
                getContext().startActivity(intent);
            }
        });

        // Called here to bind the call reminder row and again from onRequestPermissionsResult
        // after a grant, so it runs more than once on the same views.
        setupCallReminder();

        // Badges are turned on only once the log permissions are granted (onRequestPermissionsResult).
        View badges = findViewById(R.id.setting_launcher_badges);
        ((ImageView) badges.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.bg_badge);
        mEnableBadgesLabel = badges.findViewById(R.id.detailed_setting_title);
        mEnableBadgesLabel.setText(R.string.detailed_settings_badges);
        mEnableBadgesSwitch = badges.findViewById(R.id.detailed_setting_switch);
        // The initial state comes from the stored preference, not from the current permissions,
        // unlike the call reminder row.
        mEnableBadgesSwitch.setChecked(AppPreferences.isBadgesEnabled());
        mEnableBadgesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state)
            {
                // isPressed is true only when the user toggles the switch, so the setChecked calls
                // made from onRequestPermissionsResult do not run this logic again.
                if (compoundButton.isPressed())
                {
                    if (state)
                    {
                        // Turning the switch on does not store the preference here; it only
                        // requests the permissions, and the preference becomes true only when
                        // every one is granted.
                        checkBadgesPermissions();
                    }
                    else
                    {
                        // Turning the switch off needs no permission and is saved at once;
                        // permissions already granted stay in place.
                        AppPreferences.setBadgesEnabled(false);
                    }
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Checked on every resume, so that coming back to this screen after the default launcher
        // changes updates the row without rebuilding the view.
        if (ApplicationManager.getInstance().isDefaultLauncher())
        {
            itemActivateRoot.setVisibility(View.GONE);
        }
        else
        {
            itemActivateRoot.setVisibility(View.VISIBLE);
        }

        Bundle params = new Bundle();
        params.putString("screenName", "settings_launcher");
        UberAnalytics.getInstance().logEvent(7, "screenView", params, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results can arrive after the fragment has lost its activity; nothing changes then, and
        // the switches keep the state they had.
        final Activity activity = getActivitySafe();
        if (activity == null)
        {
            return;
        }
        if (requestCode == BADGES_PERMISSIONS_ID)
        {
            // Starting from length > 0 and ANDing each result makes an empty array count as
            // denied. For example, {GRANTED, DENIED} gives true && true, then true && false =
            // false.
            boolean grantedAllPermissions = grantResults.length > 0;
            for (int grantResult : grantResults)
            {
                grantedAllPermissions = grantedAllPermissions && (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (grantedAllPermissions)
            {
                AppPreferences.setBadgesEnabled(true);
                // Set in code, so the isPressed guard keeps the listener from requesting the
                // permissions again.
                mEnableBadgesSwitch.setChecked(true);
                Toast.makeText(activity, R.string.badges_enabled, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Unchecked because the user's press left it showing on; an empty result array
                // also ends up here and shows the dialog.
                mEnableBadgesSwitch.setChecked(false);
                showPermissionDialog();
            }
        }

        if (requestCode == CALL_REMINDER_PERMISSION)
        {
            // Only when every permission is granted is the reminder stored as enabled and the row
            // rebuilt. Any denial shows a toast once, and an empty array does neither.
            boolean grantedAllPermissions = grantResults.length > 0;
            for (int grantResult : grantResults)
            {
                grantedAllPermissions = grantedAllPermissions && (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (grantedAllPermissions)
            {
                AppPreferences.setCallReminderEnabled(true);
                // Rebuilding reads the permissions again to check the switch, and it replaces the
                // earlier switch listener with a new one.
                setupCallReminder();
            }
            else if (grantResults.length > 0)
            {
                Toast.makeText(getActivitySafe(), getString(R.string.call_reminder_permission_denied_settings), Toast.LENGTH_SHORT).show();
            }
        }
    }

    void checkBadgesPermissions()
    {
        // Returns early when there is no activity, because the fragment must be attached to
        // request permissions.
        final Activity activity = getActivitySafe();
        if (activity == null)
        {
            return;
        }
        // The result comes back to onRequestPermissionsResult under BADGES_PERMISSIONS_ID. The
        // request is made even if both permissions are already held, which makes that callback the
        // one place the badge preference turns on.
        requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS}, BADGES_PERMISSIONS_ID);
    }

    void showPermissionDialog()
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
        // Touches outside the dialog do not close it; only its buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.locker_permission_view);
        TextView label = dialog.findViewById(R.id.label);
        // The message string takes a format argument, which is filled with the app name.
        label.setText(String.format(getResources().getString(R.string.logs_permissions_request_message), getResources().getString(R.string.app_name)));
        TextView okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!getActivity().isFinishing())
                {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    // OK requests the badge permissions again, so another denial comes back to
                    // this dialog through onRequestPermissionsResult until the user cancels or
                    // grants.
                    checkBadgesPermissions();
                }
            }
        });
        TextView cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel only dismisses the dialog: the switch is already unchecked, and the
                // preference was never set to true.
                if (!getActivity().isFinishing() && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void setupCallReminder()
    {
        // The row's checked state shows whether AppUtils finds the contact and call permissions
        // held, not the stored preference.
        final boolean enabled = AppUtils.hasContactAndCallPermissions(getActivity());

        View callReminder = findViewById(R.id.setting_launcher_call_reminder);
        ((ImageView) callReminder.findViewById(R.id.detailed_setting_icon)).setImageResource(R.drawable.ic_tab_contact);

        final TextView title = callReminder.findViewById(R.id.detailed_setting_title);
        final SwitchCompat switchWidget = callReminder.findViewById(R.id.detailed_setting_switch);
        // Set before the listener below is attached. Any listener left from an earlier call
        // ignores this change, because it is not a press.
        switchWidget.setChecked(enabled);

        title.setText(getString(switchWidget.isChecked() ? R.string.detailed_settings_call_reminder_deactivate : R.string.detailed_settings_call_reminder_activate));

        switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state)
            {
                if (compoundButton.isPressed())
                {
                    if (state)
                    {
                        // With contact permissions already held, the reminder turns on at once;
                        // otherwise the three permissions are requested and
                        // onRequestPermissionsResult enables it on a full grant.
                        if (AppUtils.checkContactPermissions(getActivity()))
                        {
                            AppPreferences.setCallReminderEnabled(true);

                            title.setText(R.string.detailed_settings_call_reminder_deactivate);

                            Toast.makeText(getActivity(), R.string.call_reminder_activated, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            final String[] PERMISSIONS_CALL = {
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                                    Manifest.permission.READ_CONTACTS,
                            };
                            requestPermissions(PERMISSIONS_CALL, CALL_REMINDER_PERMISSION);
                            // Reverts the user's toggle while the request is pending; after a
                            // grant, setupCallReminder checks the switch again from the permission
                            // state.
                            switchWidget.setChecked(false);
                        }
                    }
                    else
                    {
                        // Turning the reminder off only clears the preference. Permissions stay
                        // granted, and a rebuilt row takes its checked state from those
                        // permissions, not from this preference.
                        AppPreferences.setCallReminderEnabled(false);
                        title.setText(R.string.detailed_settings_call_reminder_activate);

                        Toast.makeText(getActivity(), R.string.call_reminder_deactivated, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
