// Stand-in for SparkButton (com.varunest.sparkbutton, not served by the Maven registry): an ImageView that is
// checked or not (its drawable shows android:state_checked) and plays a short pop animation.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public SparkButton(Context context) {
        super(context);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SparkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    /** Shrinks the button and springs it back to its size. */
    public void playAnimation() {
        animate().cancel();
        setScaleX(0.6f);
        setScaleY(0.6f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
