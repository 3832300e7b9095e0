/*
 * Target that applies the theme by broadcasting an action built from the launcher's package name.
 * The broadcast carries this app's package name, the launcher package and flags asking to set the
 * wallpaper and reload the theme. The applied flag is set right after sending, without waiting for
 * any reply.
 */
package com.dramerio.genericthemelibrary.theme.targets;

import android.content.Context;
import android.content.Intent;

import com.dramerio.genericthemelibrary.apply.AppTarget;

public class GoLauncherTarget extends AppTarget {
    public GoLauncherTarget(Context context) {
        super(context, "GO Launcher", "com.gau.go.launcherex");
    }

    @Override
    public void apply() {
        Intent intent = new Intent(getPackageName() + ".MyThemes" + ".mythemeaction");
        intent.putExtra("type", 1);
        intent.putExtra("pkgname", context.getPackageName());
        intent.putExtra("launcher_pkgname", getPackageName());
        intent.putExtra("set_wallpaper", true);
        intent.putExtra("reload_theme", true);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        applied = true;
    }
}
