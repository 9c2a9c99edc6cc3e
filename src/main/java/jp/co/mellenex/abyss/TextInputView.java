/*
 * An EditText that forwards input-method events to an optional OnEventListener while still passing
 * each to the default handling. Key events go to it before the IME sees them. Committed and
 * composing text go through a custom input connection. It shows the soft keyboard when it gains
 * focus and hides it when it loses focus.
 */
package jp.co.mellenex.abyss;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class TextInputView extends EditText {

	public class TextInputConnection extends BaseInputConnection {
		public TextInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// The listener is looked up on every call, so a change made through setOnEventListener
			// reaches a connection that is already open. The listener is told before the base
			// class handles the text.
			if (getEventListener(TextInputView.this) != null) {
				getEventListener(TextInputView.this).onCommitText(text, newCursorPosition);
			}
			return super.commitText(text, newCursorPosition);
		}

		@Override
		public boolean setComposingText(CharSequence text, int newCursorPosition) {
			if (getEventListener(TextInputView.this) != null) {
				getEventListener(TextInputView.this).onSetComposingText(text, newCursorPosition);
			}
			return super.setComposingText(text, newCursorPosition);
		}
	}

	public interface OnEventListener {
		void onKeyEvent(int keyCode, KeyEvent event);

		void onCommitText(CharSequence text, int newCursorPosition);

		void onSetComposingText(CharSequence text, int newCursorPosition);
	}

	public OnEventListener listener = null;

	public TextInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode())
			return;
	}

	public static OnEventListener getEventListener(final TextInputView view) {
		return view.listener;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Returning true lets an input method attach to this view.
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo attrs) {
		// A new connection is made each time the IME asks. The EditorInfo is left as it is passed
		// in.
		BaseInputConnection inputConnection = new TextInputConnection(this, false);

		return inputConnection;
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (gainFocus) {
			imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The listener sees every key, including BACK, before the IME does. It cannot consume the
		// event, because the result still comes from super.
		if (listener != null) {
			listener.onKeyEvent(keyCode, event);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEventListener(OnEventListener listener) {
		this.listener = listener;
	}
}
