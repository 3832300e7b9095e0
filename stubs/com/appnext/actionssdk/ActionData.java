// Stand-in for the Appnext Actions SDK's ActionData (not served by the Maven registry): one action's name and parameter.
package com.appnext.actionssdk;

public class ActionData {

    private final String actionName;
    private final String actionParam;

    ActionData(String actionName, String actionParam) {
        this.actionName = actionName;
        this.actionParam = actionParam;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionParam() {
        return actionParam;
    }
}
