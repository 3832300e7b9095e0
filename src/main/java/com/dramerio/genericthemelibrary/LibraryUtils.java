package com.dramerio.genericthemelibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LibraryUtils {

    /** Pages open in the app's own viewer when no browser app can show them. */
    public static boolean useInAppBrowser(Context context) {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return browser.resolveActivity(context.getPackageManager()) == null;
    }
}
