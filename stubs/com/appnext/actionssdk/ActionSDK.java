// Stand-in for the Appnext Actions SDK (not served by the Maven registry): a recommendation/ad service,
// so it has no actions to offer. loadActions answers, on the main thread, through the error callback
// (the one set by then), as the SDK does when nothing is available.
package com.appnext.actionssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.actionssdk.callback.OnActionError;
import com.appnext.actionssdk.callback.OnActionsLoaded;

public class ActionSDK {

    public static final String NO_ACTIONS = "No actions";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnActionError errorCallback;

    public ActionSDK(Context context) {
        this.context = context;
    }

    public void loadActions(final OnActionsLoaded callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCallback != null) {
                    errorCallback.actionError(NO_ACTIONS, context.getPackageName());
                }
            }
        });
    }

    public void setOnActionErrorCallback(OnActionError callback) {
        this.errorCallback = callback;
    }

    public void showAction(String actionParam) {
        Log.v("ActionSDK", "no action to show for " + actionParam);
    }

    public void actionDisplayed(ActionData action) {
        Log.v("ActionSDK", "displayed " + (action != null ? action.getActionParam() : null));
    }
}
