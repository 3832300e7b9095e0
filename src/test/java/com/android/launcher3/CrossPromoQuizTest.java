/*
 * Plays the cross-promo color quiz that opens from the promo strip on the home screen. The tests
 * cover answers and lives, the hint, the 20 second question timer and how it behaves while the
 * activity is stopped, the result dialog and its store link, and the more-apps sheet. Each test
 * begins with openQuiz, which waits for the strip's adapter and taps the first promo, so the
 * questions and texts asserted here come from the settings the strip is built from. Simulated time
 * is advanced through HomeScreen.idle, so timer texts are checked against known elapsed
 * milliseconds.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.util.crosspromo.adapter.CrossPromoAdapter;
import com.android.launcher3.util.crosspromo.tryquiz.QuizFragment;
import com.android.launcher3.util.crosspromo.tryquiz.QuizResultDialog;
import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoQuizTest {

    /**
     * Kept so tests can pause, stop and restart the same activity instance the quiz lives in.
     */
    private ActivityController<Launcher> home;
    private Launcher launcher;

    /** Starts the home screen, waits for the promo strip of the remote settings and taps its first app. */
    private View openQuiz() {
        HomeScreen.freshPreferences(false);
        // Started with a MAIN intent in the HOME category, the way a home screen is launched.
        home = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        launcher = home.get();
        HomeScreen.idle(300);
        // the strip sits above the desktop, so it is the first list on the screen
        RecyclerView strip = HomeScreen.find(launcher.getWindow().getDecorView(), RecyclerView.class);
        // Waits up to 50 times 100 ms for the strip's adapter to become the promo adapter, which
        // happens once the settings arrive.
        for (int i = 0; i < 50 && !(strip.getAdapter() instanceof CrossPromoAdapter); i++) {
            HomeScreen.idle(100);
        }
        // Width 1080 and height at most 400 are enough for position 0 to get a bound holder to
        // click.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 1080, strip.getMeasuredHeight());
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        HomeScreen.idle(200);
        Fragment quiz = launcher.getSupportFragmentManager().findFragmentByTag(QuizFragment.TAG);
        return quiz.getView();
    }

    private static void answer(View quiz, String text) {
        // Clicks every button whose text matches, then idles 800 ms so the answer's effect and any
        // change of question finish before the caller asserts.
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            Button button = quiz.findViewById(id);
            if (button.getText().toString().equals(text)) {
                button.performClick();
            }
        }
        HomeScreen.idle(800);
    }

    private static String text(View quiz, int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    @Test
    public void rightAnswerHintAndTimerLeadToTheResultWhoseButtonOpensTheStore() {
        View quiz = openQuiz();
        assertEquals("Which colour do blue and yellow make?", text(quiz, R.id.question_text));
        // A new question starts with the full 20 s, and the quiz starts with 2 hints.
        assertEquals("0:20", text(quiz, R.id.question_time_text));
        assertEquals("2", text(quiz, R.id.hint_badge_text));

        answer(quiz, "Green");
        assertEquals("Which colour is the sky on a clear day?", text(quiz, R.id.question_text));
        answer(quiz, "Red");
        // a wrong answer costs a life and the question stays; running out of time costs another
        assertEquals("Which colour is the sky on a clear day?", text(quiz, R.id.question_text));
        HomeScreen.idle(21000);
        // Only two lives are gone so far, so no result dialog yet.
        assertNull(launcher.getSupportFragmentManager().findFragmentByTag(QuizResultDialog.TAG));

        // Tapping the hint now brings up the result dialog within 800 ms.
        quiz.findViewById(R.id.hint_container).performClick();
        HomeScreen.idle(800);
        DialogFragment result = (DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag(QuizResultDialog.TAG);
        assertEquals("Color Quiz", ((TextView) result.getDialog().findViewById(R.id.tv_title)).getText().toString());
        // Drains activities started earlier so that the next read returns the store page.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
        }

        result.getDialog().findViewById(R.id.btn_get_started).performClick();
        HomeScreen.idle(200);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game.colorquiz", store.getDataString());
        // Opening the store removes the quiz fragment, leaves the back stack empty and turns off
        // the promo hand.
        assertNull(launcher.getSupportFragmentManager().findFragmentByTag(QuizFragment.TAG));
        assertEquals(0, launcher.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(AppPreferences.shouldShowCrossPromoHand());
    }

    @Test
    public void countdownGoesOnWhenTheUserComesBack() {
        View quiz = openQuiz();
        // Stopped for 30 s, longer than the whole timer; reading 0:15 after 5.5 s of resumed time
        // shows the time away was not counted against the 20 s.
        home.pause().stop();
        HomeScreen.idle(30000);
        home.restart().resume();
        HomeScreen.idle(5500);
        assertEquals("0:15", text(quiz, R.id.question_time_text));
    }

    @Test
    public void nextQuestionsTimeWaitsForTheUserWhoLeftDuringTheRightAnswersEffect() {
        View quiz = openQuiz();
        // Only the right answer is clicked, without the idle that answer adds, so the activity
        // stops while the right answer's effect is still running.
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            if (((Button) quiz.findViewById(id)).getText().toString().equals("Green")) {
                quiz.findViewById(id).performClick();
            }
        }
        home.pause().stop();
        HomeScreen.idle(25000);
        home.restart().resume();
        HomeScreen.idle(200);
        assertEquals("Which colour is the sky on a clear day?", text(quiz, R.id.question_text));
        // The second question starts with its full 20 s although 25 s passed while the activity
        // was stopped.
        assertEquals("0:20", text(quiz, R.id.question_time_text));
    }

    @Test
    public void thirdWrongAnswerEndsTheQuiz() {
        View quiz = openQuiz();
        // Three wrong answers to the first question: the result dialog appears only after the
        // third, and the quiz fragment stays added beneath it.
        answer(quiz, "Purple");
        answer(quiz, "Orange");
        assertNull(launcher.getSupportFragmentManager().findFragmentByTag(QuizResultDialog.TAG));
        answer(quiz, "Brown");
        assertNotNull(launcher.getSupportFragmentManager().findFragmentByTag(QuizResultDialog.TAG));
        assertTrue(launcher.getSupportFragmentManager().findFragmentByTag(QuizFragment.TAG).isAdded());
    }

    @Test
    public void moreAppsSheetListsTheSettingsAppsAndOpensTheTappedOnesStorePage() {
        openQuiz();
        // Back is pressed to leave the quiz before the more-apps button is tapped.
        launcher.onBackPressed();

        launcher.findViewById(R.id.more_apps_button).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.more_apps_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The sheet lists two apps, and the second one's title reads "Install now".
        assertEquals(2, list.getAdapter().getItemCount());
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title);
        assertEquals("Install now", second.getText().toString());

        // Drained from the application's shadow, the same place the tapped row's store intent is
        // read from.
        while (shadowOf(launcher.getApplication()).getNextStartedActivity() != null) {
        }
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game.blocks",
                shadowOf(launcher.getApplication()).getNextStartedActivity().getDataString());
    }
}
