/*
 * A GummyButton that inflates a settings row with an icon, a title and an arrow, and recolours all
 * three between a pressed and an unpressed tint. The two colours come from the SettingsGummyButton
 * styleable attributes. They are applied once at construction and again on each touch down, up or
 * cancel, and every touch event is still handed on to GummyButton.
 */
package com.selteno.launcher.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.dramerio.gummybutton.GummyButton;

public class SettingsGummyButton extends GummyButton {
    /**
     * An unset attribute tints the button white.
     */
    private final int defaultUnpressedTint = Color.WHITE;
    private final int defaultPressedTint = Color.WHITE;

    private int unpressedTint = defaultUnpressedTint;
    private int pressedTint = defaultPressedTint;

    private ImageView iconView;
    private TextView titleView;
    private ImageView arrowView;

    public SettingsGummyButton(Context context) {
        super(context);

        applyAttributes(null);
    }

    public SettingsGummyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(attrs);
    }

    public SettingsGummyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        if(attrs != null) {
            // Attributes are resolved against the theme, so values set through styles also apply.
            // The TypedArray is recycled in the finally block even if reading throws.
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SettingsGummyButton, 0, 0);

            try {
                unpressedTint = ta.getColor(R.styleable.SettingsGummyButton_unpressedTint, defaultUnpressedTint);
                pressedTint = ta.getColor(R.styleable.SettingsGummyButton_pressedTint, defaultPressedTint);
            } finally {
                if(ta != null) {
                    ta.recycle();
                }
            }
        }

        // Inflates the row layout as a child of this view, so the three lookups below search that
        // layout. setTint needs all three views to be found and both images to have drawables.
        View customLayout = inflate(getContext(), R.layout.layout_settings_button, this);

        iconView = customLayout.findViewById(R.id.detailed_setting_icon);
        titleView = customLayout.findViewById(R.id.detailed_setting_title);
        arrowView = customLayout.findViewById(R.id.detailed_setting_arrow);

        setTint(unpressedTint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down shows the pressed tint, and up or cancel restores the unpressed tint. Moves and
        // other actions leave the tint unchanged.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            setTint(pressedTint);
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            setTint(unpressedTint);
        }

        return super.onTouchEvent(event);
    }

    private void setTint(int color) {
        DrawableCompat.setTint(iconView.getDrawable(), color);
        DrawableCompat.setTint(arrowView.getDrawable(), color);

        titleView.setTextColor(color);
    }

    public int getUnpressedTint() {
        return unpressedTint;
    }

    /**
     * Only stores the colour; the visible tint changes at the next touch that applies it.
     */
    public void setUnpressedTint(int unpressedTint) {
        this.unpressedTint = unpressedTint;
    }

    public int getPressedTint() {
        return pressedTint;
    }

    public void setPressedTint(int pressedTint) {
        this.pressedTint = pressedTint;
    }
}
