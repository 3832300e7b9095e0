/*
 * Receives badge-count broadcasts, reads the package, class and count from the intent extras under
 * key names supplied by the BadgeInfo that BadgeResolver picks for this context, stores the count
 * under a key combined from package and class, and asks the running Launcher to redraw badges. A
 * missing intent, extras bundle, resolver result, key name or extra ends the handler silently.
 */
package com.android.launcher3.dramerio.badger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.timmystudios.badger.BadgeInfo;
import util.log.Logger;

public class BadgeBroadcastReceiver  extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        Logger.debug("BADGE ** ON RECEIVE ** " + intent.getAction());

        Bundle bundle = intent.getExtras();
        if (bundle == null)
        {
            return;
        }

        BadgeInfo badge = BadgeResolver.resolve(context);
        if (badge == null)
        {
            return;
        }

        String packageKey = badge.getPackageNameKey();
        String classKey = badge.getClassNameKey();
        String countKey = badge.getCountKey();

        if (packageKey == null || classKey == null ||  countKey == null)
        {
            return;
        }

        // All three extras must be present; a broadcast carrying only some of them is ignored
        // rather than partially stored.
        if (!bundle.containsKey(packageKey) || !bundle.containsKey(classKey) || !bundle.containsKey(countKey))
        {
            return;
        }

        try
        {
            String packageName = bundle.getString(packageKey);
            String className = bundle.getString(classKey);
            String componentKey = AppPreferences.combineWithSlash(packageName, className);
            // containsKey has passed, so getInt returns 0 only when the count extra holds a
            // non-int value.
            int count = bundle.getInt(countKey);

            if (packageName != null)
            {
                AppPreferences.setBadgeCount(componentKey, count);
                // the showing home screen draws the new count
                if (Launcher.getLauncher() != null) {
                    Launcher.getLauncher().redrawBadges();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
