/*
 * Base class for an app that a theme is applied to. It holds the target's package name, display
 * name and store link, and reports whether the app is installed. Subclasses implement apply() and
 * set the applied flag once they have sent the theme.
 */
package com.dramerio.genericthemelibrary.apply;

import android.content.Context;

import com.dramerio.genericthemelibrary.detection.PackageChecker;

public abstract class AppTarget {
    protected String name;
    protected String storeUrl;
    protected String packageName;
    /**
     * Starts false. The subclasses shown set it to true in apply(), and steps read it through
     * isApplied().
     */
    protected boolean applied = false;
    protected Context context;

    public AppTarget(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public AppTarget(Context context, String name, String packageName) {
        // Builds the store link from the package name plus a fixed referrer query, so
        // setStoreUrl's package check always accepts it.
        this(context, name, packageName, "market://details?id=" + packageName
                + "&referrer=utm_source%3DthemeTMECategory%26utm_medium%3Dhyperlink%26utm_campaign%3Dnotset");
    }

    public AppTarget(Context context, String name, String packageName, String storeUrl) {
        this(context, packageName);
        this.name = name;
        this.setStoreUrl(storeUrl);
    }

    public AppTarget setStoreUrl(String storeUrl) {
        // Rejects null, or any link that does not contain the market link for this target's
        // package. In that case the stored link is left unchanged, which is null if it was never
        // set. packageName must already be set, which the chaining constructor does before calling
        // this.
        if (storeUrl != null && storeUrl.contains("market://details?id=" + packageName)) {
            this.storeUrl = storeUrl;
        }
        return this;
    }

    public AppTarget setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Applies the theme.
     * This can be a broadcast or anything.
     */
    public abstract void apply();

    /**
     * @return the applied flag
     */
    public boolean isApplied() {
        return applied;
    }

    /**
     * @return true if the target is installed
     */
    public boolean isInstalled() {
        return PackageChecker.isInstalled(context, getPackageName());
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getStoreUrl() {
        return storeUrl;
    }
}
