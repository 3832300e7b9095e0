/*
 * Base for every selection entry: an active flag, a title id, and optional show and hide hooks
 * that do nothing unless overridden.
 */
package com.selteno.launcher.model.selection;

public abstract class SelectionItem {
    public abstract boolean isActive();

    public abstract int getTitle();

    public void onShow() {
    }

    public void onHide() {
    }
}
