package com.dramerio.genericthemelibrary.steps;

import android.content.Context;

import com.dramerio.genericthemelibrary.apply.Installer;
import com.dramerio.genericthemelibrary.detection.DefaultStatusChecker;

/**
 * ComponentFactory to create instances of the installers.
 */
public class ComponentFactory {

    /**
     * Create instance of the Installer.
     *
     * @param context to create the installer in.
     * @return new instance of the installer.
     */
    public static Installer create(Context context) {
        // Makes a new checker bound to this context on each call and returns it as an Installer.
        return new DefaultStatusChecker.ContextStatusChecker(context);
    }

}
