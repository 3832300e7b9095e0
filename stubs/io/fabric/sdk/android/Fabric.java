// Stand-in for Fabric (not served by the Maven registry): starts no service, only notes the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.v("Fabric", "with " + kit.getClass().getSimpleName());
        }
    }
}
