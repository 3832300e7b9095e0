/*
 * Drives the consent screen end to end. launch() waits until the app has stored its GDPR-region
 * flag, then builds whatever activity the package's launch intent names, after checking that it is
 * GDPRActivity. next() advances the main looper and returns the activity that screen started. The
 * first test agrees, then relaunches and expects the consent view hidden and RootActivity reached
 * without a tap. The second test clicks each policy link span. The third test disables Launcher
 * and registers another home app whose handshake binds to an IsLauncherService binder, so agreeing
 * opens ThemeActivity for that package instead.
 */
package com.evvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.dramerio.genericthemelibrary.gdpr.GdprService;
import com.elbelix.views.ThemeActivity;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.DisplayAssetHtmlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the launcher icon opens the consent screen; agreeing goes on to the first run. */
@RunWith(RobolectricTestRunner.class)
public class ConsentStartTest {

    /**
     * The Robolectric application; the first test also casts it to GdprService to read the consent
     * state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the launcher icon starts, once the app has decided the GDPR region. */
    private GDPRActivity launch() throws InterruptedException {
        // Polls at most 400 times, each with a 5 ms sleep and a main-looper drain, so it waits
        // about 2 s before launching anyway; the sleep lets off-main work progress and idle() runs
        // whatever it posted.
        for (int i = 0; i < 400 && !app.getSharedPreferences("", 0).contains("IS_UNDER_GDPR_BOOL"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This is the intent the home-screen icon fires, so asserting its component shows the
        // manifest's launcher entry is GDPRActivity.
        Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GDPRActivity.class.getName(), icon.getComponent().getClassName());
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class, icon).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Moves the main-looper clock 250 ms so delayed posts run; each call consumes one started
     * intent and returns null when none is pending.
     */
    private static Intent next(GDPRActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshInstallAsksConsentAndAgreeGoesToTheFirstRun() throws Exception {
        GDPRActivity consent = launch();
        assertEquals(View.VISIBLE, consent.findViewById(R.id.gdpr).getVisibility());
        // Before Agree is tapped, nothing has been started, so the screen waits for the user.
        assertEquals(null, next(consent));

        consent.findViewById(R.id.gdpr_agree_btn).performClick();
        assertEquals(RootActivity.class.getName(), next(consent).getComponent().getClassName());
        assertTrue(consent.isFinishing());
        // The service's state after agreeing must read 7.
        assertEquals(7, ((GdprService) app).getState());

        // Second launch in the same application with consent stored: the consent view is
        // INVISIBLE, not GONE, and the screen forwards on its own.
        GDPRActivity second = launch();
        assertEquals(View.INVISIBLE, second.findViewById(R.id.gdpr).getVisibility());
        assertEquals(RootActivity.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void policyLinksOpenTheirPagesWithTheUrlExtra() throws Exception {
        GDPRActivity consent = launch();
        TextView policy = consent.findViewById(R.id.gdpr_policy);
        Spanned text = (Spanned) policy.getText();
        // Label and expected URL alternate, so the loop steps by 2 and reads the URL at i + 1.
        String[] pages = {"Privacy Policy", "http://studio.example/app-privacy-policy.html",
                "Terms of Use", "http://studio.example/terms-of-use.html"};
        for (int i = 0; i < pages.length; i += 2) {
            int at = text.toString().indexOf(pages[i]);
            // Asks for spans over the label's first character; exactly one, ending at the label's
            // end (for "Privacy Policy", at + 14), proves the link covers the whole label.
            ClickableSpan[] link = text.getSpans(at, at + 1, ClickableSpan.class);
            assertEquals(1, link.length);
            assertEquals(at + pages[i].length(), text.getSpanEnd(link[0]));
            // Calls onClick directly, as a tap would; the started page must carry the URL in the
            // "Url" extra.
            link[0].onClick(policy);
            Intent page = shadowOf(consent).getNextStartedActivity();
            assertEquals(DisplayAssetHtmlActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i + 1], page.getStringExtra("Url"));
        }
    }

    @Test
    public void aHomeAppThatHostsThemesGetsTheThemeScreen() throws Exception {
        PackageManager pm = app.getPackageManager();
        // With Launcher disabled, this app is no home candidate, so the resolve info added below
        // is the default home.
        pm.setComponentEnabledSetting(new ComponentName(app, Launcher.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Home";
        home.isDefault = true;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // Binding to com.evvario.IsLauncherService in the home package returns a real
        // IsLauncherService binder, so the handshake marks that app as a theme host.
        Intent handshake = new Intent().setClassName("com.example.home", "com.evvario.IsLauncherService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(handshake,
                handshake.getComponent(), new IsLauncherService().onBind(handshake));

        GDPRActivity consent = launch();
        consent.findViewById(R.id.gdpr_agree_btn).performClick();
        Intent theme = next(consent);
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        // The theme intent carries the action "UNKNOWN_ACTION" and names the home package in
        // hybridLauncherPackageName.
        assertEquals("UNKNOWN_ACTION", theme.getAction());
        assertEquals("com.example.home", theme.getStringExtra("hybridLauncherPackageName"));
    }
}
