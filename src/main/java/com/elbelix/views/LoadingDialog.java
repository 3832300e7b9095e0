/*
 * Full-screen loading dialog: onCreate starts the smiley animation, sets Surfer's peak count and
 * loop duration, and sizes the slider and phone views from the screen height.
 */
package com.elbelix.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.selteno.launcher.R;

public class LoadingDialog extends Dialog{
    protected SmileyLoadingView loadingView;
    protected View slider;
    protected View phone;

    public LoadingDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_act_loading_screen);
        loadingView = findViewById(R.id.smiley_loading);
        loadingView.start();

        Surfer.setNumPeaks(3);
        Surfer.setLoopDuration(8);

        slider = findViewById(R.id.slider);
        phone = findViewById(R.id.phone);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams layoutParams = slider.getLayoutParams();
        // On a 1920-pixel-tall screen the slider becomes 1152 high and 691 wide, and the phone
        // then 1497 high and 1036 wide.
        layoutParams.height = (int)(metrics.heightPixels * 0.6f);
        layoutParams.width = (int)(layoutParams.height * 0.6f);
        slider.setLayoutParams(layoutParams);

        layoutParams = phone.getLayoutParams();
        // The phone is sized from the slider's new params, so this must come after the slider
        // update.
        layoutParams.height = (int)(slider.getLayoutParams().height * 1.3f);
        layoutParams.width = (int)(slider.getLayoutParams().width * 1.5f);
        phone.setLayoutParams(layoutParams);
    }
}
