package com.selteno.launcher.utilities;

/**
 * Kind of a row in the widget actions list; its ordinal is the adapter's view type.
 */
public enum ActionType {
    Title,
    Action,
    Recommended
}
