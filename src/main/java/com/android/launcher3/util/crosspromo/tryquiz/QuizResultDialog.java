/*
 * Dialog fragment that shows the promo item's title, download picture and text, with a get-started
 * button. The item comes from the arguments under the same key QuizFragment uses. The button and a
 * cancel report to the QuizCallback set by the fragment; if none was set, the button pops the back
 * stack itself.
 */
package com.android.launcher3.util.crosspromo.tryquiz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selteno.launcher.R;
import com.selteno.launcher.model.promo.PromoItem;

public class QuizResultDialog extends DialogFragment {

    public static final String TAG = "e";

    private TextView title;
    private TextView description;
    private ImageView bigPicture;
    private FrameLayout getStartedButton;
    private TextView getStartedText;
    private QuizCallback callback;
    private PromoItem item;
    /**
     * Saved in onAttach and used for Picasso and the button text while the views are filled.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            item = (PromoItem) getArguments().getSerializable("MORE_APPS_ITEM_EXTRA");
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, so explicit wrap-content layout params are set on the root
        // before it becomes the content view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.question_dialog, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        dialog.setContentView(view);

        if(dialog.getWindow() != null){
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Views are bound and filled before the dialog is returned; populateViews needs the item
        // read in onCreate.
        bindViews(view);
        populateViews();

        return dialog;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onQuizCancelled();
        }
    }

    private void bindViews(View view) {
        bigPicture = view.findViewById(R.id.iv_big_picture);
        title = view.findViewById(R.id.tv_title);
        description = view.findViewById(R.id.tv_description_text);
        getStartedButton = view.findViewById(R.id.btn_get_started);
        getStartedText = view.findViewById(R.id.tv_get_started_btn);
    }

    private void populateViews() {

        //name
        title.setText(item.getTitle());
        String bigPictureUrl = item.getDownloadNowCover();
        Picasso.with(context)
                .load(bigPictureUrl)
                .into(bigPicture);

        //description
        description.setText(item.getDownloadText());
        getStartedText.setText(context.getString(R.string.popup_download_btn_text));
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetStartedClick();
            }
        });
    }

    private void onGetStartedClick() {
        dismiss();
        if(callback!= null){
            // Cancel comes first: the quiz closes (its back stack entry is popped there) and the
            // hand prompt is turned off. Completion then opens the store page for the item.
            callback.onQuizCancelled(); //set quiz cancelled
            callback.onQuizCompleted();
        } else {
            // Without a callback, only the back stack is popped and no store page opens.
            dismissFragment(); // dismiss completely
        }
    }

    private void dismissFragment(){
        getActivity().getSupportFragmentManager().popBackStack();
    }


    /**
     * Set by QuizFragment before the dialog is added or shown. Without it, cancelling only closes
     * the dialog and the button only pops the back stack.
     */
    public void setCallback(QuizCallback callback) {
        Log.d(TAG,".setCallback() setter called");
        this.callback =callback;
    }

}
