package com.selteno.launcher.model.display;

import com.appnext.actionssdk.ActionData;
import com.selteno.launcher.utilities.ActionType;

/**
 * A row that shows one SDK action. It remembers whether its impression was already reported, so
 * that each card is reported as displayed once.
 */
public class ActionDataCard extends ActionCard {

    private final ActionData actionData;
    private boolean displayed;

    public ActionDataCard(ActionData actionData, ActionType type) {
        super(actionData.getActionParam(), type);
        this.actionData = actionData;
    }

    public ActionData getActionData() {
        return actionData;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void markDisplayed() {
        displayed = true;
    }

    /**
     * The action whose impression is reported.
     */
    public ActionData getDisplayedAction() {
        return actionData;
    }

    /**
     * Closes the card's pending impression: it counts as displayed from now on.
     */
    public void dismiss() {
        displayed = true;
    }
}
