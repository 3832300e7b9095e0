/*
 * Runs a timed multiple-choice quiz for one promo item and ends it with a result dialog that can
 * open the item's store page. The item comes from the fragment arguments. Its questions are shown
 * one at a time through QuizViews, with QuizFormatter supplying the texts and a QuestionTimer
 * counting down each question. Lives, hints and the question index are shared by the answer
 * listener, the timer and the lifecycle callbacks. While the fragment is not resumed, results that
 * need the screen are queued in pendingActions and replayed in onResume.
 */
package com.android.launcher3.util.crosspromo.tryquiz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.android.launcher3.util.crosspromo.CrossPromoHost;
import com.android.launcher3.util.crosspromo.tryquiz.callback.AnswerCallback;
import com.android.launcher3.util.crosspromo.tryquiz.timer.QuestionTimer;
import com.android.launcher3.util.crosspromo.tryquiz.timer.TimerListener;
import com.squareup.picasso.Picasso;
import com.selteno.launcher.R;
import com.selteno.launcher.model.promo.PromoItem;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class QuizFragment extends Fragment implements QuizCallback {

    public static final String TAG = "f";
    /**
     * Starts at QuizImages.MAX_LIVES. Each wrong answer or expired timer takes one, and reaching 0
     * shows or queues the game-over dialog.
     */
    private int lives;
    /**
     * Starts equal to the question count, e.g. 5 for five questions. Each hint spends one by
     * clicking the correct answer's button.
     */
    private int hintsLeft;
    /**
     * Replaced by every startTimer call and nulled by cancelTimer. The answer listener, pause and
     * resume all act on whichever timer is current.
     */
    private QuestionTimer timer;
    private QuizFormatter formatter;
    private QuizViews views;
    private List<PendingAction> pendingActions;
    private List<QuizQuestion> questions;
    private PromoItem moreAppsItem;
    /**
     * Index of the next question to show. It is bumped right after a question is displayed, so the
     * question on screen is at questionIndex - 1.
     */
    private int questionIndex;
    private DialogFragment resultDialog;
    private CrossPromoHost host;
    private View rootView;
    /**
     * True from onCreateView or onResume until onPause. Decides whether results run at once or go
     * into pendingActions.
     */
    private boolean resumed = false;
    /**
     * Rebuilt for each question and reattached after a wrong answer, because on every click the
     * listener removes itself from all four buttons.
     */
    private View.OnClickListener answerClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a Launcher host is kept, cast to CrossPromoHost. Any other activity leaves host
        // null, so closing the quiz skips the host notification.
        if(context instanceof Launcher){
            host = (CrossPromoHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.question_fragment, container, false);
        // Set before any question is shown, so startTimer starts the first question's timer here.
        resumed = true;
        views = new QuizViews(getContext(), rootView);
        // initialize reads the arguments, so questions is filled in before setQuestions checks it.
        initialize();
        setQuestions(questions);
        return rootView;
    }

    @Override
    public void onQuizCompleted() {
        // Opens the store page of the item from the arguments and logs the click. Reached from the
        // result dialog's get-started button, right after onQuizCancelled.
        AppUtils.openMarketUrl(getContext(), moreAppsItem.getMarketUrl());
        UberAnalytics.getInstance().logPackageEvent(7,
                "ClickStoreItem",
                "crossPromoHandSteps",
                moreAppsItem.getPackageName(),
                moreAppsItem.getCoverUrl(),
                0);
    }

    @Override
    public void onQuizCancelled() {
        if(getActivity()== null || getActivity().getSupportFragmentManager() == null) {
            return;
        }

        // The timer is stopped first, then the back stack pop removes the quiz. The preference
        // write clears the flag that asks to show the cross-promo hand.
        cancelTimer();
        getActivity().getSupportFragmentManager().popBackStack();
        if (host != null) {
            host.onCrossPromoClosed();
        }
        AppPreferences.setShouldShowCrossPromoHand(false);
    }

    /**
     * Results that arrived while paused; onResume replays and removes each one.
     */
    private static enum PendingAction {
        ACTION_SHOW_CORRECT_ANSWER_ANIMATION,
        ACTION_SHOW_GAME_OVER_DIALOG,
    }

    public void setQuestions(List<QuizQuestion> questions) {
        // Missing or empty questions show an error toast and pop the back stack instead of
        // starting the quiz.
        if(questions == null || questions.isEmpty()){
            Toast.makeText(getContext(), "An unexpected error occurred, please try again later.", Toast.LENGTH_SHORT).show();
            if(getFragmentManager() != null){
                getFragmentManager().popBackStack();
            }
            return;
        }

        this.questions = questions;
        // One progress step per question, e.g. five questions give five steps; onCorrectAnswer
        // advances them.
        views.getProgressBar().setStepCount(questions.size());
        showNextQuestion();
    }

    public void showNextQuestion() {
        // Once the last question has been shown and answered, the index equals the size (e.g. 3 of
        // 3), so the result dialog is shown instead.
        if(questionIndex == questions.size()) {
            showResultDialog();
        } else {
            // The formatter must hold the question before showQuestion, which reads its question
            // text and answers from it.
            formatter.setQuestion(questions.get(questionIndex));
            if(isAdded()){
                showQuestion(questions.get(questionIndex));
                questionIndex++;
                Bundle bundlePromo = new Bundle();
                // The screen number sent is the zero-based index of the question just shown.
                bundlePromo.putString("screen", Integer.toString(questionIndex - 1));
                UberAnalytics.getInstance().logEvent(2, "crossPromoHandOpenScreen", bundlePromo, null);
            }
        }
    }

    /**
     * Shown after every question is answered. The dialog is added with commitAllowingStateLoss so
     * the commit can go through even after the activity saved its state. It is skipped when the
     * activity is gone or finishing.
     */
    public void showResultDialog() {
        cancelTimer();
        resultDialog  = new QuizResultDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MORE_APPS_ITEM_EXTRA", moreAppsItem);
        resultDialog.setArguments(bundle);
        ((QuizResultDialog)resultDialog).setCallback(this);
        if(getActivity() != null && !getActivity().isFinishing()){
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(resultDialog, QuizResultDialog.TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Uses the same dialog class and item as the result dialog. show can throw
     * IllegalStateException, which is only logged.
     */
    public void showGameOverDialog() {
        cancelTimer();
        resultDialog = new QuizResultDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MORE_APPS_ITEM_EXTRA", moreAppsItem);
        resultDialog.setArguments(bundle);
        if(!isAdded()) {
            return;
        }

        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if(getFragmentManager() != null) {
            ((QuizResultDialog)resultDialog).setCallback(this);
            try {
                resultDialog.show(getFragmentManager(), QuizResultDialog.TAG);
            } catch (IllegalStateException e) {
                Log.e(TAG, ".showGameOverDialog() " + e.getMessage());
            }
        }
    }

    private void dismissResultDialog(){
        // Only a dialog still added is dismissed; one that was built but never shown is left
        // alone.
        if(resultDialog!= null){
            if(resultDialog.isAdded()){
                resultDialog.dismiss();
            }
        }
    }

    public void onCorrectAnswer(String answer) {
        // questionIndex already points past the answered question, so after question 1 the bar
        // shows step 1.
        views.getProgressBar().setCurrentStep(questionIndex);
        AnswerAnimator.getInstance()
                .animateCorrectAnswer(
                        getContext(),
                        views.getButtonByAnswer(answer),
                        new AnswerCallback() {
                            @Override
                            public void onAnswered() {
                                // The answer listener made the hint container unclickable; it is
                                // re-enabled when the animation ends, before the next question is
                                // shown.
                                views.getHintContainer().setClickable(true);
                                showNextQuestion();
                            }
                        });
    }

    public void onWrongAnswer(String answer) {
        AnswerAnimator.getInstance()
                .animateWrongAnswer(
                        getContext(),
                        views.getButtonByAnswer(answer),
                        new AnswerCallback() {
                            @Override
                            public void onAnswered() {
                                // The answer listener cancelled the timer, so a fresh one starts
                                // for the same question. The cleared button listeners are restored
                                // to allow another try.
                                startTimer();
                                views.getHintContainer().setClickable(true);
                                setAnswerListeners(answerClickListener);
                            }
                        });
    }


    /**
     * Called after the last life is taken. The animation gets both the chosen and the correct
     * button, then the game-over dialog is shown or queued.
     */
    public void onFinalWrongAnswer(String answer, String correctAnswer) {

        AnswerAnimator.getInstance()
                .animateFinalWrongAnswer(
                        getContext(),
                        views.getButtonByAnswer(answer),
                        views.getButtonByAnswer(correctAnswer),
                        new AnswerCallback() {
                            @Override
                            public void onAnswered() {
                                views.getHintContainer().setClickable(true);
                                if(resumed) {
                                    showGameOverDialog();
                                } else {
                                    pendingActions.add(PendingAction.ACTION_SHOW_GAME_OVER_DIALOG);
                                }
                            }
                        });

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Runs on the timer that the pause stopped, or starts one made while paused.
        if(timer != null) {
            timer.start();
        }
        if(pendingActions == null || pendingActions.isEmpty()) {
            return;
        }

        // iterate over a copy, the handled actions are removed from the list
        for(PendingAction pendingAction : new ArrayList<>(pendingActions)) {
            switch(pendingAction) {
                case ACTION_SHOW_CORRECT_ANSWER_ANIMATION:
                    // questionIndex was advanced when the question was shown, so index - 1 is the
                    // question answered while paused.
                    onCorrectAnswer(questions.get(questionIndex - 1).getCorrectAnswer());
                    pendingActions.remove(PendingAction.ACTION_SHOW_CORRECT_ANSWER_ANIMATION);
                    break;
                case ACTION_SHOW_GAME_OVER_DIALOG:
                    showGameOverDialog();
                    pendingActions.remove(PendingAction.ACTION_SHOW_GAME_OVER_DIALOG);
                    break;
                default:
                    continue;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is paused until onResume and the dialog does not survive a pause. Clearing
        // resumed routes later results into pendingActions.
        pauseTimer();
        dismissResultDialog();
        resumed = false;
    }

    /**
     * Pauses the timer and drops the dialog without clearing resumed, so later results still run
     * at once instead of going into pendingActions.
     */
    public void onHostPause() {
        pauseTimer();
        dismissResultDialog();
    }

    /**
     * Same steps as onHostPause, for the host's stop.
     */
    public void onHostStop() {
        pauseTimer();
        dismissResultDialog();
    }

    /**
     * Runs before setQuestions. It loads the item and questions, resets lives and the index, and
     * creates the formatter that showNextQuestion uses.
     */
    private void initialize() {
        loadArguments();
        // Hints equal the question count, or 0 when no questions were passed.
        hintsLeft = questions != null ? questions.size() : 0;
        pendingActions = new ArrayList<>();
        lives = QuizImages.MAX_LIVES;
        questionIndex = 0;
        formatter = new QuizFormatter(getContext());
    }

    public void loadArguments() {
        if(getArguments() != null) {
            // The item is read under the same key the dialogs are given, so they show the same
            // item.
            moreAppsItem = (PromoItem) getArguments().getSerializable("MORE_APPS_ITEM_EXTRA");
            if(moreAppsItem != null) {
                questions = moreAppsItem.getQuestions();
            }
        }
    }

    /**
     * Redraws the whole screen for each question, then starts its countdown.
     */
    private void showQuestion(QuizQuestion question) {
        applyBackgroundGradient();
        loadMoreAppsBanner();
        loadLifeIcons();
        mapQuestionToView(question);
        startTimer();
    }

    /**
     * Each call replaces the timer with a new 20000 ms (20 s) one. When it runs out, a life is
     * lost and the timer restarts, until lives reach 0. One made while paused starts in onResume.
     */
    private void startTimer() {
        // Shows the full time before the first tick arrives.
        views.getTimeText().setText(formatter.formatTime(QuestionTimer.QUESTION_TIME));
        timer = new QuestionTimer(new TimerListener() {
            @Override
            public void onTick(long timeLeft) {
                views.getTimeText().setText(formatter.formatTime(timeLeft));
            }

            @Override
            public void onCanceled(long timeSpent) {
                Log.d(TAG, ".startTimer() onCanceled() adding spentTime: " + timeSpent);
            }

            @Override
            public void onFinished() {
                decrementLives();
                if(lives == 0) {
                    if(resumed) {
                        showGameOverDialog();
                    } else {
                        pendingActions.add(PendingAction.ACTION_SHOW_GAME_OVER_DIALOG);
                    }
                } else {
                    startTimer();
                }
            }
        });
        if(resumed) {
            timer.start();
        }
    }

    private void mapQuestionToView(QuizQuestion question) {
        views.getQuestionText().setText(formatter.getQuestionText());
        setupHintButton();
        Log.d(TAG, ".mapQuestionObjectToView() reset btns bg color..");
        // Restores the accent background on all four buttons before the new answers are set.
        views.applyAccentColor(getContext());
        setAnswerTexts();
        // The listener is built for this question before being attached, since it compares clicks
        // with this question's correct answer.
        buildAnswerClickListener(question);
        setAnswerListeners(answerClickListener);
    }

    private void setupHintButton() {
        updateHintsText(hintsLeft);
        views.getHintContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no hints left a click does nothing. A hint clicks the correct button, so it
                // goes through the answer listener like a normal correct answer.
                if(hintsLeft > 0) {
                    hintsLeft--;
                    // questionIndex - 1 is the question now on screen.
                    String answer = questions.get(questionIndex - 1).getCorrectAnswer();
                    View view = views.getButtonByAnswer(answer);
                    if(view != null) {
                        view.performClick();
                    }
                }
            }
        });
    }

    private void updateHintsText(int hintsLeft) {
        // The count is shown locale-formatted, e.g. 3, and 0 shows a plus sign instead.
        String hintsLeftText = hintsLeft > 0 ? NumberFormat.getInstance().format(hintsLeft) : "+";
        views.getHintBadgeText().setText(hintsLeftText);
    }

    private void applyBackgroundGradient() {
        if(getContext() == null) {
            return;
        }
        // Primary colour fading top to bottom from opaque to alpha 127 (about half) and then 76
        // (about 30 percent).
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                ContextCompat.getColor(getContext(), R.color.colorPrimary),
                android.support.v4.graphics.ColorUtils.setAlphaComponent(ContextCompat.getColor(getContext(), R.color.colorPrimary), 127),
                android.support.v4.graphics.ColorUtils.setAlphaComponent(ContextCompat.getColor(getContext(), R.color.colorPrimary), 76),
        });

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            views.getBanner().setBackground(gradientDrawable);
        } else {
            views.getBanner().setBackgroundDrawable(gradientDrawable);
        }
    }

    private void loadMoreAppsBanner() {
        if(getContext() != null) {
            Picasso.with(getContext())
                    .load(moreAppsItem.getQuestionCover())
                    .into(views.getHeaderImage());
        }
    }

    private void loadLifeIcons() {
        if(getContext() == null) {
            return;
        }
        ArrayList<Drawable> drawables = QuizImages.getLifeIcons(getContext(), lives);
        // Needs exactly MAX_LIVES drawables, one per life image. Any other result leaves the icons
        // as they were.
        if(drawables == null || drawables.size() != QuizImages.MAX_LIVES) {
            return;
        }
        views.getImageOne().setImageDrawable(drawables.get(0));
        views.getImageTwo().setImageDrawable(drawables.get(1));
        views.getImageThree().setImageDrawable(drawables.get(2));
    }

    private void setAnswerTexts() {
        List<String> texts = formatter.getAnswers();
        // Answers are shown only when there are exactly four. Any other count leaves the buttons
        // with their previous texts.
        if(texts.size() != 4) {
            return;
        }
        views.getButton1().setText(texts.get(0));
        views.getButton2().setText(texts.get(1));
        views.getButton3().setText(texts.get(2));
        views.getButton4().setText(texts.get(3));
    }

    private void setAnswerListeners(View.OnClickListener listener) {
        views.getButton1().setOnClickListener(listener);
        views.getButton2().setOnClickListener(listener);
        views.getButton3().setOnClickListener(listener);
        views.getButton4().setOnClickListener(listener);
    }

    private void buildAnswerClickListener(final QuizQuestion question) {
        //Buttons onClick listeners
        answerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Null solution to disable user from selecting option several times while showing color effect
                setAnswerListeners(null);
                views.getHintContainer().setClickable(false);
                if(timer != null) {
                    timer.pause();
                }

                // The clicked button is identified by its text, which setAnswerTexts filled in
                // from the formatter.
                Button button = (Button) v;
                String answer = button.getText().toString();
                if(answer.equals(question.getCorrectAnswer())) {
                    // A correct answer completes the timer and marks the question answered. The
                    // animation runs now or waits in pendingActions for onResume.
                    if(timer != null) {
                        timer.complete();
                    }
                    question.setAnswered(true);
                    if(resumed) {
                        onCorrectAnswer(answer);
                    } else {
                        pendingActions.add(PendingAction.ACTION_SHOW_CORRECT_ANSWER_ANIMATION);
                    }
                } else {
                    // With one life left, this wrong answer takes the last one (1 to 0) and ends
                    // the game. Otherwise lives drop, e.g. 2 to 1, and the same question can be
                    // retried.
                    if(lives == 1) {
                        if(timer != null) {
                            timer.cancel();
                        }
                        decrementLives();
                        onFinalWrongAnswer(answer, question.getCorrectAnswer());
                    } else {
                        if(timer != null) {
                            timer.cancel();
                        }
                        decrementLives();
                        onWrongAnswer(answer);
                    }
                }

            }
        };
    }

    /**
     * Lowers the count and redraws the life icons to match.
     */
    private void decrementLives() {
        lives--;
        loadLifeIcons();
    }

    private void pauseTimer() {
        if(timer != null) {
            timer.pause();
        }
    }

    /**
     * Unlike pauseTimer, this drops the timer, so onResume has nothing to restart.
     */
    private void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDetach() {
        // The timer is cancelled both on detach and on destroy; cancelTimer nulls it, so the
        // second call does nothing.
        cancelTimer();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }
}
