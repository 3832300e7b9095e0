/*
 * Shows a full-screen five-star rating prompt and routes the result. Four or five stars open the
 * app's store listing, and fewer open the feedback dialog with the address and subject this dialog
 * was given. A star click fills every star up to the clicked one and records the count in
 * starCount. The positive button is hidden until that first click, then reads starCount when
 * pressed. Arguments are read back from the fragment bundle in onCreateDialog, as in the feedback
 * dialog.
 */
package com.selteno.launcher.dialogs.rate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selteno.launcher.R;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;
import java.util.List;

public class RatingDialog extends DialogFragment {

  private static String emailAddressKey = "FEEDBACK_EMAIL_ADDRESS_KEY";
  private static String emailSubjectKey = "FEEDBACK_EMAIL_SUBJECT_KEY";

  private String emailAddress = "";
  private String emailSubject = "";
  /**
   * Holds the filled-star count from the last star click, from 1 to 5. It stays at zero only while
   * the positive button is still hidden.
   */
  private int starCount = 0;

  public RatingDialog() {}

  public static RatingDialog newInstance(@NonNull String emailAddress, String emailSubject) {

    Bundle args = new Bundle();
    args.putString(emailAddressKey, emailAddress);
    args.putString(emailSubjectKey, emailSubject);
    RatingDialog fragment = new RatingDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // get the content
    View content = getActivity().getLayoutInflater()
        .inflate(R.layout.dialog_rate_main, null, false);
    content.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // build the dialog
    Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(content);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimaryDark));
      }
    }

    // get arguments
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey(emailAddressKey)) {
        // Kept only to be handed on unchanged when a low rating opens the feedback dialog.
        this.emailAddress = args.getString(emailAddressKey, "");
      }
      if (args.containsKey(emailSubjectKey)) {
        this.emailSubject = args.getString(emailSubjectKey, "");
      }
    }

    // hide the positive button until a star is picked
    final View positiveButton = content.findViewById(R.id.rate_main_positive_button);
    // INVISIBLE rather than GONE keeps the button's space in the layout, so revealing it does not
    // move the other views.
    positiveButton.setVisibility(View.INVISIBLE);

    // add the negative button
    View negativeButton = content.findViewById(R.id.rate_main_negative_button);
    negativeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // dismiss the dialog
        RatingDialog.this.dismiss();
      }
    });

    // set the star click listener
    final List<SparkButton> stars = new ArrayList<SparkButton>();
    // List order is fill order. The click handler walks the list from first to last, so star 0
    // must be added first.
    stars.add((SparkButton) content.findViewById(R.id.rate_star_0));
    stars.add((SparkButton) content.findViewById(R.id.rate_star_1));
    stars.add((SparkButton) content.findViewById(R.id.rate_star_2));
    stars.add((SparkButton) content.findViewById(R.id.rate_star_3));
    stars.add((SparkButton) content.findViewById(R.id.rate_star_4));
    View.OnClickListener starClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if(positiveButton.getVisibility() == View.INVISIBLE) {
          positiveButton.setVisibility(View.VISIBLE);
        }

        // reset counter
        RatingDialog.this.starCount = 0;

        // loop through stars
        boolean filled = true;
        // Every star up to and including the clicked one is checked, animated and counted, and
        // filled turns false after it, so later stars are unchecked. Clicking rate_star_2 checks
        // stars 0, 1 and 2 and sets starCount to 3.
        for (SparkButton star : stars) {
          star.setChecked(filled);
          if(filled) {
            star.playAnimation();
            RatingDialog.this.starCount += 1;
            // Matching by id relies on each star having a distinct view id.
            if (star.getId() == v.getId()) {
              filled = false;
            }
          }
        }
      }
    };
    // One shared listener serves all five stars, and the clicked view tells it where to stop
    // filling.
    for (SparkButton starButton : stars) {
      starButton.setOnClickListener(starClickListener);
    }

    // get package name
    final String packageName = getContext().getPackageName();

    // high ratings open the store page, low ratings ask for feedback
    positiveButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Four or five stars count as a high rating. One to three stars go to the feedback form.
        if(RatingDialog.this.starCount >= 4) {
          // open application page on play store
          try {
            // The market scheme is tried first. If no app handles it, the web listing is tried,
            // and the toast appears only if both fail.
            Uri uri = Uri.parse(
              "market://details?id=" + packageName);
            RatingDialog.this.startActivity(
              new Intent(Intent.ACTION_VIEW, uri));
          } catch (ActivityNotFoundException e) {
            try {
              Uri uri = Uri.parse(
                  "https://play.google.com/store/apps/details?id="
                      +  packageName);
              RatingDialog.this.startActivity(
                  new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignore) {
              Toast.makeText(RatingDialog.this.getContext(), R.string.detailed_settings_no_browser_installed, Toast.LENGTH_SHORT).show();
            }
          }

          // Runs after any of the three outcomes of the store attempt.
          RatingDialog.this.dismiss();
        } else {
          // The feedback dialog is shown through this fragment's manager before this one dismisses
          // itself, and it receives the address and subject exactly as this dialog read them.
          FeedbackDialog d = FeedbackDialog.newInstance(RatingDialog.this.emailAddress, RatingDialog.this.emailSubject);
          d.show(getFragmentManager(), FeedbackDialog.class.getSimpleName());
          RatingDialog.this.dismiss();
        }
      }
    });

    return dialog;
  }
}
