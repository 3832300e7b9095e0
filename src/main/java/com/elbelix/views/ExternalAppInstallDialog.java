/*
 * Dialog with one button that shows a message built from a string resource and, when the button is
 * pressed, calls the optional listener and then closes. The views are looked up in onCreate, so
 * they exist only once the dialog has been created.
 */
package com.elbelix.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selteno.launcher.R;

public class ExternalAppInstallDialog extends AlertDialog{
    public ExternalAppInstallDialog(Context context, String message, OnApplyListener listener) {
        super(context, R.style.CustomDialogStyle);
        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    Context context;
    TextView applyButton;
    TextView messageLabel;
    String message;
    OnApplyListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_act_dialog_external_app_install);

        messageLabel = findViewById(R.id.label);
        applyButton = findViewById(R.id.apply_theme_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the dialog still dismisses.
                if (listener != null){
                    listener.onApply();
                }
                dismiss();
            }
        });

        // message fills the format placeholder in the resource string.
        messageLabel.setText(String.format(context.getString(R.string.theme_act_external_app_install_dialog_message), message));
    }

    public interface OnApplyListener{
        void onApply();
    }
}
