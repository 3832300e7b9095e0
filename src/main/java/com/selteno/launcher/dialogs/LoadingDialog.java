/*
 * Shows a full-screen-themed dialog whose only content is the loading layout, set when the dialog
 * is first created.
 */
package com.selteno.launcher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.selteno.launcher.R;

public class LoadingDialog extends Dialog {

  public LoadingDialog(Context context) {

    super(context, R.style.FullScreenDialogTheme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.theme_list_activity_loading_dialog);
  }
}
