/*
 * Callback for an action card being clicked or being displayed.
 */
package com.selteno.launcher.utilities;

import com.selteno.launcher.model.display.ActionCard;

public interface ItemEventListener{
    void onclick(ActionCard actionCard);
    void onDisplayed(ActionCard actionCard);
}
