package com.selteno.launcher.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

/**
 * Full-screen dialog with a 0..100 brightness seek bar. Every user change is gated by
 * BrightnessChangeListener, and tapping outside the bar closes the dialog.
 */
public class BrightnessSeekBarDialog extends DialogFragment {

  private static final String INIT_PROGRESS_KEY = "INIT_PROGRESS_KEY";

  private TextView percentageText;
  private ImageView levelImage;
  private AppCompatSeekBar seekBar;
  private BrightnessChangeListener listener;

  private int progress;
  private boolean dragRejected;

  public BrightnessSeekBarDialog() {}

  public static BrightnessSeekBarDialog newInstance(int progress) {

    Bundle args = new Bundle();
    args.putInt(INIT_PROGRESS_KEY, progress);
    BrightnessSeekBarDialog fragment = new BrightnessSeekBarDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

    // get the content
    View content = getActivity().getLayoutInflater()
        .inflate(R.layout.dialog_brightness_seek_bar, null, false);
    content.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // build the dialog
    Dialog dialog = new Dialog(getActivity());
    // The no-title feature has to be requested before setContentView, because Android rejects
    // feature requests once content is added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(content);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // The transparent background and MATCH_PARENT window size let the inflated content fill the
      // whole screen.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimaryDark));
      }
    }

    // set the views
    this.percentageText = content.findViewById(R.id.brightness_percentage_text_view);
    this.levelImage = content.findViewById(R.id.brightness_level_image);

    // get progress from arguments
    Bundle args = getArguments();
    this.progress = 0;
    if(args != null && args.containsKey(INIT_PROGRESS_KEY)) {
      this.progress = args.getInt(INIT_PROGRESS_KEY, 0);
    }
    // Clamps the argument to the seek bar range, so 150 becomes 100 and -5 becomes 0.
    if(this.progress < 0) { this.progress = 0; }
    if(this.progress > 100) { this.progress = 100; }

    // set the default views
    updateViews(this.progress);

    // setup seek bar
    seekBar = content.findViewById(R.id.seek_bar);
    // The stored value is already within 0..100, which is also the bar's default max, so setting
    // it before setMax loses nothing.
    seekBar.setProgress(this.progress);
    seekBar.setMax(100);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // not enabled - ignore
        if(!seekBar.isEnabled() || !fromUser || BrightnessSeekBarDialog.this.dragRejected) {
          // Moves that are not from the user's finger, or that happen while the bar is disabled or
          // in a drag the listener rejected, snap back to the last accepted value. The bar
          // therefore only moves through accepted drags.
          seekBar.setProgress(BrightnessSeekBarDialog.this.progress);
          return;
        }

        // no listener??!
        if(BrightnessSeekBarDialog.this.listener == null) {
          // Without a listener no change is accepted, so the bar stays where it is.
          seekBar.setProgress(BrightnessSeekBarDialog.this.progress);
          return;
        }

        // A value the listener rejects is neither stored nor shown, and the bar snaps back.
        if(!BrightnessSeekBarDialog.this.listener.allowProgress(progress)) {
          seekBar.setProgress(BrightnessSeekBarDialog.this.progress);
          return;
        }

        // save progress
        BrightnessSeekBarDialog.this.progress = progress;
        BrightnessSeekBarDialog.this.updateViews(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

        // The listener is asked at the start of each drag with the current value. A false answer
        // marks the drag rejected, so every move in it is reverted above. The bar stays enabled:
        // a disabled bar drops the rest of the touch and would never see the drag end.
        if(BrightnessSeekBarDialog.this.listener != null && !BrightnessSeekBarDialog.this.listener.allowProgress(BrightnessSeekBarDialog.this.progress)) {
          BrightnessSeekBarDialog.this.dragRejected = true;
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

        // Cleared at the end of every drag so the next drag asks the listener again.
        BrightnessSeekBarDialog.this.dragRejected = false;
      }
    });

    // dismiss on click
    content.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        BrightnessSeekBarDialog.this.dismiss();
      }
    });

    return dialog;
  }

  @Override
  public void onResume() {

    super.onResume();
    // Cleared here too, in case the dialog was paused in the middle of a rejected drag.
    this.dragRejected = false;
    Bundle params = new Bundle();
    params.putString("screenName", this.getClass().getName());
    UberAnalytics.getInstance().logEvent(7, "screenView", params, null);
  }

  private void updateViews(int progress) {

    // bind to views
    String percentText = progress + "%";
    this.percentageText.setText(percentText);

    // set the image
    int imageID = R.drawable.brightness_high_icon;
    // Icon bands are 0–32 low, 33–65 medium and 66–100 high. For example, 50 shows the medium
    // icon.
    if(progress < 33) {
      imageID = R.drawable.brightness_low_icon;
    } else if(progress >= 33 && progress < 66) {
      imageID = R.drawable.brightness_medium_icon;
    }
    this.levelImage.setImageResource(imageID);
  }

  public void setListener(BrightnessChangeListener listener) {

    this.listener = listener;
  }

  public interface BrightnessChangeListener {

    /**
     * Return true if you want the progress to change or false if you want it to remain at the current state.
     */
    boolean allowProgress(int progress);
  }
}
