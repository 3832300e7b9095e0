/*
 * Tests DetailedSettingsActivity and provides static helpers (consent, idle, await, tap, open,
 * page) that other tests in the package import. Each menu row must open its page fragment in the
 * activity root, and back must return to DetailedSettingsMainFragment. The fragment_to_load extra
 * opens a page above the menu. The rating tests work in the main page's child fragment manager:
 * two stars lead to FeedbackDialog, whose button sends mail or, with no mail app, shows a toast
 * and closes; four stars open the store.
 */
package com.selteno.launcher.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.dialogs.rate.FeedbackDialog;
import com.selteno.launcher.dialogs.rate.RatingDialog;
import com.selteno.launcher.fragments.detailed_settings.DetailedSettingsAboutFragment;
import com.selteno.launcher.fragments.detailed_settings.DetailedSettingsLauncherFragment;
import com.selteno.launcher.fragments.detailed_settings.DetailedSettingsMainFragment;
import com.selteno.launcher.fragments.detailed_settings.DetailedSettingsRequireExternalApp;
import com.selteno.launcher.fragments.detailed_settings.appnext.DetailedSettingsWidgetGeneralFragment;
import com.selteno.launcher.fragments.detailed_settings.fonts.DetailedSettingsFontsFragment;
import com.selteno.launcher.fragments.detailed_settings.hidden_apps.DetailedSettingsHiddenAppsGeneralFragment;
import com.selteno.launcher.fragments.detailed_settings.privacy_policy.DetailedSettingsDataPrivacyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * Set by open in each test; page() reads it.
     */
    private DetailedSettingsActivity activity;

    @Before
    public void consented() {
        consent();
    }

    /** The user has answered the consent screen, so settings open instead of GDPRActivity. */
    public static void consent() {
        // Runs pending startup work on the main looper before the agreement is recorded.
        idle();
        ((ApplicationManager) RuntimeEnvironment.getApplication()).markAgreed();
    }

    public static void idle() {
        // Advances the main looper's clock by one second, running any work posted or delayed
        // within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the condition holds (network and disk work run on other threads). */
    public static void await(BooleanSupplier condition) {
        // Ten seconds of real time; the assert fails the test when it runs out instead of looping
        // forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep lets background threads progress; idleFor then runs what they
                // posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A finger down and up inside the view; GummyButtons act when their spring-back ends. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (1, 1) inside the view with the same timestamp; the idle afterwards lets
        // the release animation end so the click's action runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Settings as the other screens open them: the main menu with the named page above it. */
    public static DetailedSettingsActivity open(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedSettingsActivity.class);
        // With null, no extra is set and only the main menu opens.
        if (fragment != null) intent.putExtra("fragment_to_load", fragment.getName());
        DetailedSettingsActivity activity = Robolectric.buildActivity(DetailedSettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static Fragment page(DetailedSettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_detailed_settings_root);
    }

    private Fragment page() {
        return page(activity);
    }

    @Test
    public void eachRowOpensItsPageAndBackReturnsToTheMenu() {
        activity = open(null);
        assertEquals(DetailedSettingsMainFragment.class, page().getClass());
        assertEquals(activity.getString(R.string.detailed_settings_title),
                ((TextView) activity.findViewById(R.id.detailed_setting_category_title)).getText().toString());

        // rows[i] must open pages[i]; the locker and app-locker rows both lead to
        // DetailedSettingsRequireExternalApp.
        int[] rows = {R.id.detailed_settings_launcher, R.id.detailed_settings_locker, R.id.detailed_settings_app_locker,
                R.id.detailed_settings_fonts, R.id.detailed_settings_hidden_apps, R.id.detailed_settings_weather,
                R.id.detailed_settings_about, R.id.detailed_settings_data_privacy};
        Class<?>[] pages = {DetailedSettingsLauncherFragment.class, DetailedSettingsRequireExternalApp.class,
                DetailedSettingsRequireExternalApp.class, DetailedSettingsFontsFragment.class,
                DetailedSettingsHiddenAppsGeneralFragment.class, DetailedSettingsWidgetGeneralFragment.class,
                DetailedSettingsAboutFragment.class, DetailedSettingsDataPrivacyFragment.class};
        for (int i = 0; i < rows.length; i++) {
            View row = activity.findViewById(rows[i]);
            // Each row has to be visible on the menu before it is tapped.
            assertEquals(View.VISIBLE, row.getVisibility());
            tap(row);
            assertEquals(pages[i], page().getClass());
            activity.onBackPressed();
            idle();
            assertEquals(DetailedSettingsMainFragment.class, page().getClass());
        }
        tap(activity.findViewById(R.id.detailed_settings_privacy_policy));
        assertEquals("http://studio.example/app-privacy-policy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // The social button lives on the About page, so About is opened first.
        tap(activity.findViewById(R.id.detailed_settings_about));
        tap(activity.findViewById(R.id.facebook_button));
        assertEquals("https://www.facebook.example/example-studio/", shadowOf(activity).getNextStartedActivity().getDataString());

        // The first back pops About; the second, on the bare menu, finishes the activity.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentToLoadOpensAboveTheMenu() {
        // The page named by the extra must be on top, with the menu beneath it.
        activity = open(DetailedSettingsHiddenAppsGeneralFragment.class);
        assertEquals(DetailedSettingsHiddenAppsGeneralFragment.class, page().getClass());

        activity.onBackPressed();
        idle();
        assertEquals(DetailedSettingsMainFragment.class, page().getClass());
    }

    @Test
    public void lowRatingAsksForFeedbackByMailHighRatingOpensTheStore() {
        activity = open(null);
        DialogFragment feedback = feedbackAfterALowRating();
        feedback.getDialog().findViewById(R.id.rate_feedback_positive_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.rate_feedback_mail_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(activity.findViewById(R.id.detailed_settings_rate));
        // RatingDialog is shown by the main page's child fragment manager under its simple class
        // name.
        DialogFragment rating = (DialogFragment) page().getChildFragmentManager().findFragmentByTag(RatingDialog.class.getSimpleName());
        // The root view holds the whole dialog content, so both the star and the button can be
        // found from it.
        View stars = rating.getDialog().findViewById(R.id.rate_star_4).getRootView();
        stars.findViewById(R.id.rate_star_4).performClick();
        stars.findViewById(R.id.rate_main_positive_button).performClick();
        // Four stars lead to the market page for the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackWithNoMailAppSaysSoAndCloses() {
        activity = open(null);
        // With activity checks on, starting an intent nothing handles throws
        // ActivityNotFoundException, as on a device with no mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DialogFragment feedback = feedbackAfterALowRating();
        feedback.getDialog().findViewById(R.id.rate_feedback_positive_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.rate_feedback_no_email_app), ShadowToast.getTextOfLatestToast());
        // After the failure the feedback dialog is removed as well as the toast being shown.
        assertNull(page().getChildFragmentManager().findFragmentByTag(FeedbackDialog.class.getSimpleName()));
    }

    private DialogFragment feedbackAfterALowRating() {
        tap(activity.findViewById(R.id.detailed_settings_rate));
        DialogFragment rating = (DialogFragment) page().getChildFragmentManager()
                .findFragmentByTag(RatingDialog.class.getSimpleName());
        View content = rating.getDialog().findViewById(R.id.rate_main_positive_button).getRootView();
        // Two stars followed by the positive button lead to the feedback dialog instead of the
        // store.
        content.findViewById(R.id.rate_star_2).performClick();
        content.findViewById(R.id.rate_main_positive_button).performClick();
        // Lets the dialog switch commit, so FeedbackDialog can be found by its tag.
        idle();

        DialogFragment feedback = (DialogFragment) page().getChildFragmentManager()
                .findFragmentByTag(FeedbackDialog.class.getSimpleName());
        return feedback;
    }
}
