/*
 * Runs the apply wizard inside ThemeActivity, using ThemeActivityStartTest's helpers to start the
 * screen and wait for loading. Installed packages and the default home app are faked through
 * Robolectric's package manager, and ThemeController.reloadThemes then picks a target from that
 * state. Results are read from the application's queues of started activities, services and
 * broadcasts. The wizard's private step labels are read by reflection. LocalBroadcastManager's
 * static instance is cleared before each test so receivers from an earlier test's application are
 * not kept.
 */
package com.elbelix.views;

import static com.elbelix.views.ThemeActivityStartTest.shown;
import static com.elbelix.views.ThemeActivityStartTest.start;
import static com.elbelix.views.ThemeActivityStartTest.waitForMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dramerio.genericthemelibrary.ThemeHelper;
import com.dramerio.genericthemelibrary.controller.ThemeController;
import com.dramerio.genericthemelibrary.views.ThemeActivity2;
import com.elbelix.notifications.ApplyThemeService;
import com.selteno.launcher.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The apply wizard as ThemeActivity runs it: targets, install / activate / apply steps. */
@RunWith(RobolectricTestRunner.class)
public class ThemeApplyWizardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTestsReceivers() throws Exception {
        // the local broadcast manager is a static singleton that would outlive this test's app
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With mInstance null, the next getInstance call creates a new manager for this test's
        // application.
        instance.set(null, null);
    }

    private void install(String pkg) {
        // Marks pkg as installed for package queries. No activities are added with it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void makeDefaultHome(String pkg) {
        // Registers pkg as the answer to ACTION_MAIN with CATEGORY_HOME, the query Android uses to
        // find the default home app. The activity name is simply pkg plus ".Home".
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = pkg;
        home.activityInfo.name = pkg + ".Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static List<ThemeActivity2.StepLabel> labels(ThemeActivity activity) throws Exception {
        // stepLabels is private in ThemeActivity2 and is read from a ThemeActivity, which must
        // therefore extend it.
        Field field = ThemeActivity2.class.getDeclaredField("stepLabels");
        field.setAccessible(true);
        return (List<ThemeActivity2.StepLabel>) field.get(activity);
    }

    @Test
    public void reloadSelectsTheActiveThenTheInstalledTargetElseTheMainOne() throws Exception {
        ThemeActivity activity = start(null);
        waitForMainScreen(activity);
        ThemeController controller = activity.getThemeController();
        // reloaded from the server's apply_* settings: nothing installed, the main target
        assertEquals("com.example.launcher", controller.getSelectedTheme().getPackageName());
        assertEquals("market://details?id=com.example.launcher&referrer=utm_source%3DthemeTMECategory",
                controller.getSelectedTheme().getStoreUrl());

        List<String> support = Arrays.asList("com.example.launcher", "com.gau.go.launcherex");
        // Three cases in order: only GO installed gives GO; both installed with no home app gives
        // the main target; both installed with GO as home gives GO. So the active home target wins
        // over merely installed ones, and among installed ones the main target wins.
        install("com.gau.go.launcherex");
        controller.reloadThemes("Example Launcher", "com.example.launcher", null, support);
        assertEquals("com.gau.go.launcherex", controller.getSelectedTheme().getPackageName());

        install("com.example.launcher");
        controller.reloadThemes("Example Launcher", "com.example.launcher", null, support);
        assertEquals("com.example.launcher", controller.getSelectedTheme().getPackageName());

        makeDefaultHome("com.gau.go.launcherex");
        controller.reloadThemes("Example Launcher", "com.example.launcher", null, support);
        assertEquals("com.gau.go.launcherex", controller.getSelectedTheme().getPackageName());

        // the GO target takes the theme by its broadcast
        activity.applyTheme();
        idle();
        // Reads the last broadcast in the list, which must carry the GO action and this app's
        // package in the pkgname extra.
        Intent go = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.gau.go.launcherex.MyThemes.mythemeaction", go.getAction());
        assertEquals(app.getPackageName(), go.getStringExtra("pkgname"));
    }

    @Test
    public void missingTargetOpensTheMarketThenTheInstallBringsTheApplyOverlay() throws Exception {
        ThemeActivity activity = start(null);
        waitForMainScreen(activity);

        activity.findViewById(R.id.apply_theme_button).performClick();
        // Without the target installed, the apply button opens the install dialog, and that
        // dialog's own apply button opens the market page.
        ExternalAppInstallDialog dialog = (ExternalAppInstallDialog) shown(ExternalAppInstallDialog.class);
        dialog.findViewById(R.id.apply_theme_button).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.launcher&referrer=utm_source%3DthemeTMECategory",
                market.getDataString());

        install("com.example.launcher");
        // Installing alone is not enough. The PACKAGE_ADDED broadcast with the package URI is what
        // makes the wizard restart ThemeActivity with the extra asking for the apply dialog.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.launcher")));
        idle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("InstallExternalAppStepShowApplyDialog", false));

        // Robolectric only records started activities, so the restart intent is built into a new
        // activity by hand.
        ThemeActivity restarted = Robolectric.buildActivity(ThemeActivity.class, restart).setup().get();
        waitForMainScreen(restarted);
        assertTrue(restarted.getApplyScreen().isShown());
        assertEquals(View.GONE, restarted.applyButton.getVisibility());

        // the overlay hides after 10 s; the install step then counts as done, apply is current
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(restarted.getApplyScreen().isShown());
        assertEquals(View.VISIBLE, restarted.applyButton.getVisibility());
        List<ThemeActivity2.StepLabel> labels = labels(restarted);
        // Of the three labels, the first two are COMPLETED and the last is CURRENT.
        assertEquals(3, labels.size());
        assertEquals(ThemeActivity2.StepLabel.COMPLETED, labels.get(0).state);
        assertEquals(ThemeActivity2.StepLabel.COMPLETED, labels.get(1).state);
        assertEquals(ThemeActivity2.StepLabel.CURRENT, labels.get(2).state);
    }

    @Test
    public void installedTargetGetsTheBroadcastThePayloadAndItsLauncherThenActivation() throws Exception {
        final String pkg = "com.example.hybrid";
        install(pkg);
        ComponentName launcher = new ComponentName(pkg, "com.android.launcher3.Launcher");
        // Registers the target's launcher activity so the wizard can start it after applying.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        final String[] payload = new String[1];
        ComponentName service = new ComponentName(pkg,
                "com.android.launcher3.dramerio.utilities.apply_theme_utils.ApplyThemeService");
        // Binding to the target's ApplyThemeService component returns this Binder. onTransact
        // records the transaction code and the parcel's first string, and returns true as if
        // handled.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service,
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Code 1 with a JSON string gives "1 {...}", which is cut after two
                        // characters before parsing.
                        payload[0] = code + " " + data.readString();
                        return true;
                    }
                });
        ThemeActivity activity = start(pkg);
        waitForMainScreen(activity);

        activity.findViewById(R.id.apply_theme_button).performClick();
        idle();

        Intent applied = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last THEME_APPLIED broadcast. It must be addressed to the target package
            // and carry this app's package name.
            if ("com.selteno.intent.action.THEME_APPLIED".equals(intent.getAction())) applied = intent;
        }
        assertNotNull(applied);
        assertEquals(pkg, applied.getPackage());
        assertEquals(app.getPackageName(), applied.getStringExtra("package_name"));
        assertTrue(payload[0].startsWith("1 {"));
        JSONObject json = new JSONObject(payload[0].substring(2));
        assertEquals(app.getPackageName(), json.getString("packageName"));
        assertEquals(1.0, json.getDouble("version"), 0);
        // After the payload, the target's launcher activity is started.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        Intent started;
        // Skips started services until this app's ApplyThemeService. A null ends the loop and
        // fails the assertNotNull.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !ApplyThemeService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        // The theme is marked as applied, and a success toast is shown.
        assertTrue(ThemeHelper.isThemeApplied(app));
        assertEquals(app.getString(R.string.theme_applied_success_message), ShadowToast.getTextOfLatestToast());

        // applied, but not the home app yet: the next apply asks for activation
        activity.findViewById(R.id.apply_theme_button).performClick();
        idle();
        // A second apply opens the system home settings so the user can choose the target as home.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
