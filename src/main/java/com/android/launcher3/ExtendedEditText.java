/*
 * Gives a listener the first chance at the back key. onKeyPreIme runs before the input method gets
 * the key, so a listener that returns true consumes the press even while the keyboard is open. Any
 * other key, or a false answer, goes on to the default handling.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that offers the back key to a listener before the keyboard handles it.
 */
public class ExtendedEditText extends EditText {

    public interface OnBackKeyListener {
        /**
         * @return true when the key was handled
         */
        boolean onBackKey();
    }

    private OnBackKeyListener backKeyListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back is offered, so the listener runs once per press; the key-down
        // always takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backKeyListener != null && backKeyListener.onBackKey()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
