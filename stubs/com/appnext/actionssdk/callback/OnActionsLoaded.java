// Stand-in for the Appnext Actions SDK's OnActionsLoaded callback (not served by the Maven registry).
package com.appnext.actionssdk.callback;

import com.appnext.actionssdk.ActionData;

import java.util.ArrayList;

public interface OnActionsLoaded {
    void onActionsLoaded(ArrayList<ActionData> actions);
}
