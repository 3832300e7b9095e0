/*
 * Looks up the quiz screen's views once and hands them out through getters. While binding, it
 * applies the initial white tint and the progress bar style. It also finds the answer button whose
 * text matches a given answer, and resets all four buttons to the accent colour. QuizFragment
 * creates one per inflated view and drives every screen change through it.
 */
package com.android.launcher3.util.crosspromo.tryquiz;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.util.crosspromo.tryquiz.timer.QuestionTimer;
import com.selteno.launcher.R;

import java.text.NumberFormat;

public class QuizViews {

    private static final String TAG = "g";
    /**
     * Kept for the colour lookups done while binding.
     */
    private Context context;

    private LinearLayout banner;
    private ImageView headerImage;
    /**
     * Step bar configured here and stepped by QuizFragment, one step per question.
     */
    private StepProgressBar progressBar;
    private TextView timeText;

    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;

    private AppCompatTextView questionText;
    private Button button1;
    private Button button2;
    private Button button3;
    /**
     * The four answer buttons. Their texts both show the answers and identify which one was
     * clicked.
     */
    private Button button4;

    /**
     * Hint tap target whose clickable state QuizFragment toggles while answers animate.
     */
    private LinearLayout hintContainer;
    private AppCompatTextView hintBadgeText;

    public QuizViews(Context context, View view) {
        this.context = context;
        bindViews(view);
    }

    private void bindViews(View view) {
        // With a null view nothing is bound, and every getter returns null.
        if(view == null) {
            return;
        }
        banner = view.findViewById(R.id.banner);
        headerImage = view.findViewById(R.id.header_background_image);
        progressBar = view.findViewById(R.id.level_progress_bar);
        timeText = view.findViewById(R.id.question_time_text);
        // Shows the question time as a plain locale number until QuizFragment sets the formatted
        // time.
        timeText.setText(NumberFormat.getInstance().format(QuestionTimer.QUESTION_TIME));
        imageOne = view.findViewById(R.id.image_one);
        imageTwo = view.findViewById(R.id.image_two);
        imageThree = view.findViewById(R.id.image_three);
        questionText = view.findViewById(R.id.question_text);

        button1 = view.findViewById(R.id.button1);
        button2 = view.findViewById(R.id.button2);
        button3 = view.findViewById(R.id.button3);
        button4 = view.findViewById(R.id.button4);

        hintContainer = view.findViewById(R.id.hint_container);
        hintBadgeText = view.findViewById(R.id.hint_badge_text);

        // Both steps read the fields just bound, so they run after the lookups.
        tintImages();
        styleProgressBar();
    }

    private void tintImages() {
        // SRC_ATOP paints white over the drawable's opaque pixels, keeping the icon's shape.
        imageOne.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
        imageTwo.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
        imageThree.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    private void styleProgressBar() {
        progressBar.setBackgroundTint(ContextCompat.getColor(context, R.color.white));
        progressBar.setProgressTint(ContextCompat.getColor(context, R.color.colorAccent));
        progressBar.setProgressDuration(1000);
    }

    public LinearLayout getBanner() {
        return banner;
    }

    public ImageView getHeaderImage() {
        return headerImage;
    }

    public StepProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public ImageView getImageOne() {
        return imageOne;
    }

    public ImageView getImageTwo() {
        return imageTwo;
    }

    public ImageView getImageThree() {
        return imageThree;
    }

    public TextView getQuestionText() {
        return questionText;
    }

    public Button getButton1() {
        return button1;
    }

    public Button getButton2() {
        return button2;
    }

    public Button getButton3() {
        return button3;
    }

    public Button getButton4() {
        return button4;
    }

    public LinearLayout getHintContainer() {
        return hintContainer;
    }

    public AppCompatTextView getHintBadgeText() {
        return hintBadgeText;
    }
    
    /**
     * Returns the first of buttons 1 to 4 whose text equals the answer, checked in that order, or
     * null when none does. Of the callers, only QuizFragment's hint handler checks for null.
     */
    public View getButtonByAnswer(String answer) {
        // Logs the answer and all four button texts to trace the match.
        Log.d(TAG, ".getButtonByAnswer() answer is: " + answer);
        Log.d(TAG, ".getButtonByAnswer() button 1 text is: " + button1.getText());
        Log.d(TAG, ".getButtonByAnswer() button 2 text is: " + button2.getText());
        Log.d(TAG, ".getButtonByAnswer() button 3 text is: " + button3.getText());
        Log.d(TAG, ".getButtonByAnswer() button 4 text is: " + button4.getText());

        if(button1.getText().equals(answer)) {
            Log.d(TAG, ".getButtonByAnswer() returning button1: " + button1);
            return button1;
        }

        if(button2.getText().equals(answer)) {
            Log.d(TAG, ".getButtonByAnswer() returning button2: " + button2);
            return button2;
        }

        if(button3.getText().equals(answer)) {
            Log.d(TAG, ".getButtonByAnswer() returning button3: " + button3);
            return button3;
        }

        if(button4.getText().equals(answer)) {
            Log.d(TAG, ".getButtonByAnswer() returning button4: " + button4);
            return button4;
        }
        Log.d(TAG, ".getButtonByAnswer() returning null ");
        return null;
    }

    /**
     * Reads the accent colour with the given context, not the stored one. setBackgroundColor
     * replaces any background drawable the buttons had.
     */
    public void applyAccentColor(Context context) {

        int color = ContextCompat.getColor(context, R.color.colorAccent);
        button1.setBackgroundColor(color);
        button2.setBackgroundColor(color);
        button3.setBackgroundColor(color);
        button4.setBackgroundColor(color);
    }
}
