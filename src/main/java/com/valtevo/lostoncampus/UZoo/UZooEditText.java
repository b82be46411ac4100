/*
 * An edit text that hands its current text to an OnTextSubmitListener when the back key is
 * released. The check is made in onKeyPreIme, so it runs before the input method handles the key;
 * with no listener set, the key is only dispatched.
 */
package com.valtevo.lostoncampus.UZoo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class UZooEditText extends androidx.appcompat.widget.AppCompatEditText {

    private OnTextSubmitListener imeBackListener;

    public UZooEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (imeBackListener != null) imeBackListener.onTextSubmit(this, getText().toString());
        }

        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(OnTextSubmitListener listener) { this.imeBackListener = listener; }
}
