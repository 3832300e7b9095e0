package com.evvario;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answers LauncherDetector's question from theme apps: this launcher hosts themes. The request
 * carries 0xCAFEBABE; the reply is the single int 0x0F00DACE.
 */
public class IsLauncherService extends Service {

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == IBinder.FIRST_CALL_TRANSACTION) {
                if (data.readInt() == 0xCAFEBABE && reply != null) {
                    reply.writeInt(0x0F00DACE);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
