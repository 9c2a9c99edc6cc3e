/*
 * An EditText that remembers the line limit it was given so getMaxLines can return it, caps input
 * length with one length filter, and lets an outside listener take over key events before the
 * input method sees them. With no listener set, the default pre-IME handling runs.
 */
package jp.co.mellenex.abyss;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextEx extends EditText {
    /**
     * Written only by setMaxLines, so getMaxLines returns 0 until that is called.
     */
    public int maxLines;

    public OnKeyPreImeListener keyPreImeListener;

    public EditTextEx(Context context) {
        super(context);
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean returnResult = false;
        if (keyPreImeListener != null) {
            returnResult = keyPreImeListener.onKeyPreIme(keyCode, event);
        } else {
            returnResult = super.onKeyPreIme(keyCode, event);
        }
        return returnResult;
    }

    public void setMaxLength(int length) {
        // Replaces every filter already set, so only this length cap stays.
        setFilters(new InputFilter[]{ new InputFilter.LengthFilter(length) });
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        this.keyPreImeListener = listener;
    }

    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }
}
