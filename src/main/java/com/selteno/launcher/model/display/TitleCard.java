/*
 * A header card whose kind is always Title; equality uses only that kind and the key, never the
 * displayed title.
 */
package com.selteno.launcher.model.display;

import com.selteno.launcher.utilities.ActionType;

/**
 * Section header of the widget actions list.
 */
public class TitleCard extends ActionCard {

    private final String title;

    public TitleCard(String action, String title) {
        super(action, ActionType.Title);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
