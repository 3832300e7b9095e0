/*
 * Checks LauncherDetector.detectLauncher's outcomes by recording which callback fires: onLauncher,
 * or onThemeLauncher with the home package. homeIs() disables this app's Launcher, makes the given
 * package the single default home, and makes binding to its com.evvario.IsLauncherService return
 * the given binder. Without setup this app stays home. The listed package counts as a theme host
 * even with a null binder. com.example.home counts as one only when its binder comes from
 * IsLauncherService.onBind, and a plain Binder leaves it a launcher.
 */
package com.evvario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.android.launcher3.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LauncherDetector's answers: a plain launcher, a listed theme host, a host found by the binder handshake. */
@RunWith(RobolectricTestRunner.class)
public class LauncherDetectorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String detect() {
        // A one-element array lets the anonymous callback write a result; "none" remains if
        // neither callback runs.
        final String[] answer = {"none"};
        new LauncherDetector().detectLauncher(app, new LauncherDetector.LauncherCallback() {
            @Override
            public void onLauncher() {
                answer[0] = "launcher";
            }

            @Override
            public void onThemeLauncher(String launcherPackage) {
                answer[0] = "theme host " + launcherPackage;
            }
        });
        // Callbacks may be posted to the main looper, so it is drained before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /** Makes the package the home app; its IsLauncherService answers through the binder, if one is given. */
    private void homeIs(String packageName, IBinder service) {
        PackageManager pm = app.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(app, Launcher.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Removes the com.example.home entry an earlier call added, so a second homeIs in one test
        // leaves one home, not two.
        shadowOf(pm).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.example.home");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = packageName;
        home.activityInfo.name = packageName + ".Home";
        home.isDefault = true;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        Intent handshake = new Intent().setClassName(packageName, "com.evvario.IsLauncherService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(handshake, handshake.getComponent(), service);
    }

    @Test
    public void thisAppAsHomeIsAPlainLauncher() {
        assertEquals("launcher", detect());
    }

    @Test
    public void aListedThemePackageIsAThemeHost() {
        homeIs("com.gau.go.launcherex.theme.newlauncher2017", null);
        assertEquals("theme host com.gau.go.launcherex.theme.newlauncher2017", detect());
    }

    @Test
    public void theHandshakeTellsAThemeHostFromALauncher() {
        homeIs("com.example.home", new IsLauncherService().onBind(null));
        assertEquals("theme host com.example.home", detect());

        // Same package, but a binder not made by IsLauncherService: the handshake fails and the
        // detector falls back to a plain launcher.
        homeIs("com.example.home", new Binder());
        assertEquals("launcher", detect());
    }
}
