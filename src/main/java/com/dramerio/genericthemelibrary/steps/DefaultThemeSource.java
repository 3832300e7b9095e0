package com.dramerio.genericthemelibrary.steps;

import android.content.Context;

import com.dramerio.genericthemelibrary.apply.AppTarget;
import com.dramerio.genericthemelibrary.theme.targets.GoLauncherTarget;
import com.dramerio.genericthemelibrary.theme.targets.NewLauncherTarget;

import java.util.ArrayList;

/**
 * DefaultThemeSource that is used when it loads
 * the default themes at first or if it cant find anything.
 */
public class DefaultThemeSource extends ThemeSource {

    /**
     * Constructor
     */
    public DefaultThemeSource(Context context, String defaultPackage) {
        super(context, defaultPackage);
    }

    @Override
    protected void loadDefault(String defaultPackage) {
        // Runs from the ThemeSource constructor, so it may only use fields ThemeSource sets. It
        // always leaves two targets in the list.
        themes = new ArrayList<>();

        // A null package falls back to the NewLauncherTarget constructor that takes no package.
        if (defaultPackage != null) {
            themes.add(new NewLauncherTarget(this.context, defaultPackage));
        } else {
            themes.add(new NewLauncherTarget(this.context));
        }

        themes.add(new GoLauncherTarget(this.context));
    }

    @Override
    protected AppTarget createTheme(Context context, String pkg) {
        // A null package gets the default NewLauncherTarget, as in loadDefault. Every other
        // package becomes a NewLauncherTarget, so this never returns null.
        if (pkg == null) {
            return new NewLauncherTarget(context);
        }
        switch (pkg) {
            case "com.gau.go.launcherex":
                return new GoLauncherTarget(context);
            default:
                return new NewLauncherTarget(context, pkg);
        }
    }
}
