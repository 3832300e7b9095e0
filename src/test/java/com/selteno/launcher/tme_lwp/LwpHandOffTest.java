package com.selteno.launcher.tme_lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.selteno.launcher.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LwpHandOffTest {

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

    @Test
    public void liveWallpaperAppHandsItsPackageToTheNextThemeApply() throws Exception {
        IBinder binder = Robolectric.buildService(LWPInfoService.class).create().get()
                .onBind(new Intent().setClassName("com.selteno.launcher", LWPInfoService.class.getName()));

        assertTrue(send(binder, "{\"idToken\":251714254,\"packageName\":\"com.example.lwp\"}"));
        assertEquals("com.example.lwp", ApplicationManager.getInstance().getPendingPackage());

        // a wrong token or no package leaves the pending package alone
        assertFalse(send(binder, "{\"idToken\":1,\"packageName\":\"com.example.other\"}"));
        assertFalse(send(binder, "{\"idToken\":251714254}"));
        assertEquals("com.example.lwp", ApplicationManager.getInstance().getPendingPackage());
    }
}
