/*
 * Bound service whose binder reads a JSON request from the incoming parcel. It checks a fixed
 * token, then checks that the named package belongs to the calling uid. Only then does it record
 * that package as pending on the application object. A null string, a wrong token, a missing or
 * foreign package, or any thrown error makes the transaction return false.
 */
package com.selteno.launcher.tme_lwp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selteno.launcher.ApplicationManager;

import java.util.Arrays;

public class LWPInfoService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new InfoBinder();
    }

    public class InfoBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                String rawJson = data.readString();

                if (rawJson == null) {
                    return false;
                }

                // Malformed JSON throws here and is caught below, which returns false.
                InfoRequest request = new Gson()
                        .fromJson(rawJson, InfoRequest.class);

                // Requests whose token differs from the default value of InfoRequest.idToken are
                // refused.
                if (request.idToken != 0x0F00DACE) {
                    return false;
                }

                String packageName = request.packageName;
                if (packageName == null) {
                    return false;
                }

                // a caller hands over only a package of its own
                String[] callerPackages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
                // getPackagesForUid lists the packages under the caller's uid; a null result or a
                // name outside that list is refused.
                if (callerPackages == null || !Arrays.asList(callerPackages).contains(packageName)) {
                    return false;
                }


                Context context = getApplicationContext();

                // The package is stored only when the application is ApplicationManager; otherwise
                // the call still returns true.
                if (context instanceof ApplicationManager) {
                    ((ApplicationManager) context).setPendingPackage(packageName);
                }
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    /**
     * Shape of the JSON request; each serialized key matches its field name.
     */
    public static class InfoRequest {
        @SerializedName("idToken")
        public int idToken = 0x0F00DACE;
        @SerializedName("packageName")
        public String packageName;
    }
}
