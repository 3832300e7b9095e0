package com.dramerio.genericthemelibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page shown over a ThemeActivity2's content (see ThemeActivity2.showOverlay).
 */
public class OverlayPage extends FrameLayout {

    public OverlayPage(Context context) {
        super(context);
    }

    public OverlayPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
