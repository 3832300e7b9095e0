package com.selteno.launcher.widgets.appnext;

import android.content.Context;

import com.appnext.actionssdk.ActionSDK;

/**
 * Hands out the one actions SDK instance of the process, created on first use.
 */
public class ActionSdkProvider {

    private static ActionSdkProvider instance;

    private final ActionSDK sdk;

    private ActionSdkProvider(Context context) {
        sdk = new ActionSDK(context.getApplicationContext());
    }

    public static synchronized ActionSdkProvider from(Context context) {
        if (instance == null) {
            instance = new ActionSdkProvider(context);
        }
        return instance;
    }

    public ActionSDK getSdk() {
        return sdk;
    }
}
