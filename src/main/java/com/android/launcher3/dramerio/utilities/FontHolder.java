package com.android.launcher3.dramerio.utilities;

import com.android.launcher3.dramerio.model.FontItem;

/**
 * The label font chosen last in this process, kept in memory beside its stored preference.
 */
public class FontHolder {

    public static FontItem currentFont;
}
