// Stand-in for the Appnext Actions SDK's OnActionError callback (not served by the Maven registry).
package com.appnext.actionssdk.callback;

public interface OnActionError {
    void actionError(String error, String placement);
}
