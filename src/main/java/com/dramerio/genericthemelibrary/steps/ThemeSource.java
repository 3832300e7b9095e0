package com.dramerio.genericthemelibrary.steps;

import android.content.Context;

import com.dramerio.genericthemelibrary.apply.AppTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * ThemeSource Abstract class that creates them
 * load them and identify them based on what you tell it.
 */
public abstract class ThemeSource {

    protected Context context;

    protected List<AppTarget> themes;

    protected String defaultPackage;

    /**
     * Constructor
     */
    public ThemeSource(Context context, String defaultPackage) {
        this.context = context;
        this.defaultPackage = defaultPackage;

        // Subclasses read this.context in loadDefault, so both fields are assigned first. This
        // call runs before any subclass constructor body, so subclass fields are not yet set.
        loadDefault(defaultPackage);
    }

    /**
     * Get the themes.
     *
     * @return list of AppTargets.
     */
    public List<AppTarget> getThemes() {
        return themes;
    }

    /**
     * Load the themes.
     *
     * @param themeName      name of the main target.
     * @param themePkg       package name of the main target
     * @param themeStoreUrl  store url of the main target.
     * @param themePkgs      list of the others told to look out for
     */
    public void loadThemes(String themeName, String themePkg, String themeStoreUrl, List<String> themePkgs) {
        // Replaces the whole list, so the main target always sits at index 0.
        themes = new ArrayList<>();
        // The result is chained without a null check, so createTheme must return a target for
        // themePkg.
        themes.add(createTheme(this.context, themePkg).setName(themeName).setStoreUrl(themeStoreUrl));

        // themePkgs must not be null or hold null entries. A package already in the list,
        // including the main one, is skipped.
        for (String pkg : themePkgs) {
            boolean pkgExists = false;
            for (AppTarget theme : themes) {
                if (pkg.equals(theme.getPackageName())) {
                    pkgExists = true;
                    break;
                }
            }

            if (!pkgExists) {
                AppTarget theme = createTheme(this.context, pkg);
                if (theme != null) {
                    themes.add(theme);
                }
            }
        }

        if (themes.size() == 0) {
            loadDefault(defaultPackage);
        }
    }

    /**
     * Create a new AppTarget
     *
     * @param context context to create the app with.
     * @param pkg     package name to use when creating the app.
     * @return new instance of the app target matching.
     */
    protected abstract AppTarget createTheme(Context context, String pkg);

    /**
     * Load the default themes.
     */
    protected abstract void loadDefault(String defaultPackage);
}
