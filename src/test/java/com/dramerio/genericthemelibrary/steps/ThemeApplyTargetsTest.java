/*
 * Checks that DefaultThemeSource, built from the test application with a null second argument,
 * starts with two themes, and that loadThemes puts a NewLauncherTarget for the main package first
 * with its store URL unchanged. It also checks that the main package is not listed twice when the
 * support list repeats it.
 */
package com.dramerio.genericthemelibrary.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.theme.targets.GoLauncherTarget;
import com.dramerio.genericthemelibrary.theme.targets.NewLauncherTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeApplyTargetsTest {

    @Test
    public void mainTargetComesFirstAndKnownPackagesAreNotRepeated() {
        DefaultThemeSource source = new DefaultThemeSource(RuntimeEnvironment.getApplication(), null);
        // Two targets exist before loadThemes is called.
        assertEquals(2, source.getThemes().size());

        // The support list starts with the main package again: three packages in, the repeated
        // main one dropped, leaves main, GO and other, which gives three targets.
        source.loadThemes("Main", "com.example.theme", "market://details?id=com.example.theme&referrer=x",
                Arrays.asList("com.example.theme", "com.gau.go.launcherex", "com.example.other"));

        List<AppTarget> themes = source.getThemes();
        assertEquals(3, themes.size());
        assertTrue(themes.get(0) instanceof NewLauncherTarget);
        assertEquals("Main", themes.get(0).getName());
        assertEquals("market://details?id=com.example.theme&referrer=x", themes.get(0).getStoreUrl());
        // The known launcher package becomes a GoLauncherTarget, and the unknown package keeps its
        // own name at index 2.
        assertTrue(themes.get(1) instanceof GoLauncherTarget);
        assertEquals("com.example.other", themes.get(2).getPackageName());
    }
}
