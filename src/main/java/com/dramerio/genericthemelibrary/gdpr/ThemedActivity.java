/*
 * Base activity that tells its app-state listeners when it comes to the foreground or goes to the
 * background. It shows a GdprDialog while LauncherDetector.isConnected reports no connection. On
 * create it registers the application, which must be an AppGdprService, as a listener, and removes
 * it on destroy. Each resume registers a fresh NetworkReceiver for connectivity and Wi-Fi
 * broadcasts and checks the connection; each pause unregisters it. Hiding the dialog also posts a
 * ReceiverHolder on the default EventBus.
 */
package com.dramerio.genericthemelibrary.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.dramerio.genericthemelibrary.LauncherDetector;
import com.dramerio.genericthemelibrary.receiver.GdprDialog;
import com.dramerio.genericthemelibrary.receiver.NetworkReceiver;
import com.dramerio.genericthemelibrary.receiver.ReceiverHolder;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class ThemedActivity extends FragmentNavigator implements AppStateAware{

    private List<AppStateListener> listeners = new ArrayList<>();

    protected GdprDialog gdprDialog;

    protected NetworkReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the manifest's application class is
        // AppGdprService or a subclass.
        addListener((AppGdprService)this.getApplication());
        gdprDialog = new GdprDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeListener((AppGdprService)this.getApplication());
    }

    public void addListener(AppStateListener listener){
        listeners.add(listener);
    }

    public void removeListener(AppStateListener listener){
        listeners.remove(listener);
    }

    public void notifyListeners(AppState state){
        for (AppStateListener listener: listeners) {
            listener.onAppStateChanged(state);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyListeners(AppState.FOREGROUND);
        // A new receiver on each resume, matched by the unregister in onPause.
        connectivityReceiver = new NetworkReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.registerReceiver(connectivityReceiver, filter);

        // Shown when not connected and hidden otherwise, so resuming with a connection clears a
        // dialog left from before.
        if(!LauncherDetector.isConnected(this)){
            showGdprDialog();
        } else {
            hideGdprDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyListeners(AppState.BACKGROUND);
        try {
            // An unregister failure is swallowed so pausing carries on.
            this.unregisterReceiver(connectivityReceiver);
        } catch (Exception e){
        }
    }

    public void showGdprDialog(){
            if(!gdprDialog.isShowing()){
                gdprDialog.show();
            }
    }

    public void hideGdprDialog(){
        if(gdprDialog.isShowing()) {
            dismissSafely(gdprDialog);
            // Posted only when the dialog was showing, not on every connected resume.
            EventBus.getDefault().post(new ReceiverHolder());
        }
    }


    @Override
    protected void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // Assumes the dialog's context is a ContextWrapper whose base context is the Activity
            // checked below.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if(context == null) return;
            if (context instanceof Activity) {
                // isDestroyed exists only from API 17, so older devices check isFinishing alone; a
                // finishing or destroyed activity skips the dismiss.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissDialog(dialog);
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        dismissDialog(dialog);
                    }
                }
            } else {
                dismissDialog(dialog);
            }
        }
    }


    @Override
    protected void dismissDialog(Dialog dialog) {
        // Exceptions from dismiss are swallowed.
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }
}
