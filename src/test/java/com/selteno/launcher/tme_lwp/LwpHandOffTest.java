/*
 * Checks LWPInfoService's binder. A caller sends a JSON string in a FIRST_CALL_TRANSACTION, and
 * the message is accepted only if it carries the token and a package name, and that package
 * belongs to the calling uid. On success, ApplicationManager records the package as pending.
 * bindAs maps a package to a uid, sets that uid as the caller and creates the service. send writes
 * one string and returns whether transact accepted it.
 */
package com.selteno.launcher.tme_lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.selteno.launcher.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class LwpHandOffTest {

    /**
     * The data position is reset to 0 after writing so the service reads the string from the
     * start. Both parcels are recycled in finally, even if transact throws.
     */
    private static boolean send(IBinder binder, String message) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(message);
            data.setDataPosition(0);
            return binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** The service's binder as the installed app with the given package and uid calls it. */
    private static IBinder bindAs(String packageName, int uid) {
        // Mapping the uid to its package lets the service compare the claimed package with the
        // caller's own.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, packageName);
        // The uid set here is what the service sees as the caller during the transactions that
        // follow.
        ShadowBinder.setCallingUid(uid);
        return Robolectric.buildService(LWPInfoService.class).create().get()
                .onBind(new Intent().setClassName("com.selteno.launcher", LWPInfoService.class.getName()));
    }

    @Test
    public void liveWallpaperAppHandsItsPackageToTheNextThemeApply() throws Exception {
        IBinder binder = bindAs("com.example.lwp", 10123);

        // Matching token and the caller's own package: accepted and stored.
        assertTrue(send(binder, "{\"idToken\":251714254,\"packageName\":\"com.example.lwp\"}"));
        assertEquals("com.example.lwp", ApplicationManager.getInstance().getPendingPackage());

        // a wrong token or no package leaves the pending package alone
        assertFalse(send(binder, "{\"idToken\":1,\"packageName\":\"com.example.other\"}"));
        assertFalse(send(binder, "{\"idToken\":251714254}"));
        // Still the first package, so neither rejected message replaced it.
        assertEquals("com.example.lwp", ApplicationManager.getInstance().getPendingPackage());
    }

    @Test
    public void anotherAppCannotHandOverAPackageNotItsOwn() throws Exception {
        IBinder binder = bindAs("com.example.other", 10124);

        // Uid 10124 owns only com.example.other, so a claim for another package is refused even
        // with the token. A message without a token is refused as well.
        assertFalse(send(binder, "{\"idToken\":251714254,\"packageName\":\"com.example.lwp\"}"));
        assertFalse(send(binder, "{\"packageName\":\"com.example.lwp\"}"));
        assertNull(ApplicationManager.getInstance().getPendingPackage());
    }
}
