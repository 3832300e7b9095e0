/*
 * Shows a full-screen feedback form and, on send, hands the typed text to an email app addressed
 * to the address passed in. newInstance stores the address and subject in the fragment arguments,
 * and onCreateDialog copies them back into fields before wiring the buttons, so the send handler
 * sees whatever the arguments held. An empty address turns sending into a toast only. A press on
 * either button closes the dialog.
 */
package com.selteno.launcher.dialogs.rate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selteno.launcher.R;

public class FeedbackDialog extends DialogFragment {

  /**
   * These key strings match the rating dialog's keys. The values live in fragment arguments so
   * they survive the fragment being recreated.
   */
  private static String emailAddressKey = "FEEDBACK_EMAIL_ADDRESS_KEY";
  private static String emailSubjectKey = "FEEDBACK_EMAIL_SUBJECT_KEY";
  /**
   * Empty until onCreateDialog copies the arguments in. The send handler treats empty as having no
   * address.
   */
  private String emailAddress = "";
  private String emailSubject = "";

  public FeedbackDialog() {}

  public static FeedbackDialog newInstance(@NonNull String emailAddress, String emailSubject) {

    Bundle args = new Bundle();
    args.putString(emailAddressKey, emailAddress);
    args.putString(emailSubjectKey, emailSubject);
    FeedbackDialog fragment = new FeedbackDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

    // get the content
    View content = getActivity().getLayoutInflater()
        .inflate(R.layout.dialog_rate_feedback, null, false);
    // The root fills its parent so that, with the window layout below, the dialog covers the whole
    // screen.
    content.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // build the dialog
    Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(content);
    if (dialog.getWindow() != null) {
      // A transparent window background lets the layout draw its own backdrop instead of the
      // default dialog frame.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The status bar colour only takes effect with this flag set, so the two calls go
        // together.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimaryDark));
      }
    }

    // get arguments
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey(emailAddressKey)) {
        // A missing key or a null value both come back as empty here.
        this.emailAddress = args.getString(emailAddressKey, "");
      }
      if (args.containsKey(emailSubjectKey)) {
        this.emailSubject = args.getString(emailSubjectKey, "");
      }
    }

    // set the message
    final EditText editText = content.findViewById(R.id.rate_feedback_edit_text);

    // set the positive button
    View positiveButton = content.findViewById(R.id.rate_feedback_positive_button);
    positiveButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // With no address there is nowhere to send, so only a toast is shown and the typed text is
        // dropped.
        if(emailAddress == null || emailAddress.equals("")) {
          String message = getContext().getString(R.string.rate_feedback_sending_toast);
          Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        } else {
          String subject = getContext().getString(R.string.rate_feedback_title);
          // The caller's subject replaces the default title string only when it is non-empty.
          if(FeedbackDialog.this.emailSubject != null && !FeedbackDialog.this.emailSubject.equals("")) {
            subject = FeedbackDialog.this.emailSubject;
          }
          String body = editText.getText().toString();
          Intent emailIntent = new Intent(Intent.ACTION_SEND);
          // The mail message MIME type steers the chooser toward email apps. EXTRA_EMAIL takes an
          // array even for a single recipient.
          emailIntent.setType("message/rfc822");
          emailIntent.putExtra(Intent.EXTRA_EMAIL , new String[]{FeedbackDialog.this.emailAddress});
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
          emailIntent.putExtra(Intent.EXTRA_TEXT, body);
          try {
            FeedbackDialog.this.startActivity(emailIntent);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.rate_feedback_no_email_app, Toast.LENGTH_LONG).show();
          }
        }
        // Dismissed in both branches, whether or not an email app was found.
        FeedbackDialog.this.dismiss();
      }
    });

    // set the negative button
    View negativeButton = content.findViewById(R.id.rate_feedback_negative_button);
    negativeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // dismiss the dialog
        FeedbackDialog.this.dismiss();
      }
    });

    return dialog;
  }
}
