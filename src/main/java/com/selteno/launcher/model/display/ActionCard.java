package com.selteno.launcher.model.display;

import com.selteno.launcher.utilities.ActionType;

/**
 * One row of the widget actions list: a key naming the action (or the section) and its kind.
 * Two cards are equal when their kind and key match.
 */
public abstract class ActionCard {

    private final String action;
    private final ActionType type;

    protected ActionCard(String action, ActionType type) {
        this.action = action;
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public ActionType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ActionCard other = (ActionCard) o;
        return type == other.type && (action == null ? other.action == null : action.equals(other.action));
    }

    @Override
    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode()) + (action == null ? 0 : action.hashCode());
    }
}
