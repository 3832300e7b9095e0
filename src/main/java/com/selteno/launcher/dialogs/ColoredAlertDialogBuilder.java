/*
 * Builds alert dialogs whose positive, negative and neutral buttons get colours from app resources
 * and keep their own letter case once the dialog is on screen.
 */
package com.selteno.launcher.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.selteno.launcher.R;

public class ColoredAlertDialogBuilder extends AlertDialog.Builder {

	public ColoredAlertDialogBuilder(Context context) {

		super(context);
	}

	@Override
	public AlertDialog show() {
		final AlertDialog dialog = create();
		// The buttons are styled in a show listener instead of right after create(), because an
		// AlertDialog builds its button views when it is first shown.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				{
					Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					button.setTextColor(
							ColoredAlertDialogBuilder.this.
									getContext().
									getResources().
									getColor(R.color.dialog_positive_color));
					// Turning off all-caps shows each label exactly as its string is written.
					button.setAllCaps(false);
				}
				{
					Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					button.setTextColor(
							ColoredAlertDialogBuilder.
									this.
									getContext().
									getResources().
									getColor(R.color.dialog_negative_color));
					button.setAllCaps(false);
				}
				{
					Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
					button.setTextColor(
							ColoredAlertDialogBuilder.
									this.
									getContext().
									getResources().
									getColor(R.color.dialog_negative_color));
					button.setAllCaps(false);
				}
			}
		});
		dialog.show();
		return dialog;
	}
}
