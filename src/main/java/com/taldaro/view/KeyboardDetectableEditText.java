/*
 * EditText that calls a registered listener when Back is released, as seen in onKeyPreIme before
 * the input method handles it.
 */
package com.taldaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class KeyboardDetectableEditText extends AppCompatEditText {

    private KeyboardDismissListener dismissListener;

    public KeyboardDetectableEditText(Context context) {
        super(context);
    }

    public KeyboardDetectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener is only told. The event still reaches super, so its normal handling is
        // unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (dismissListener != null) {
                dismissListener.onKeyboardDismiss();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardDismissListener(KeyboardDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface KeyboardDismissListener {
        void onKeyboardDismiss();
    }
}
