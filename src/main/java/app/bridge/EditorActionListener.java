/*
 * Editor-action listener for the input dialog's text field. Done, Search or an Enter key-down
 * submits the input and then closes the dialog, consuming the event. Any other action returns
 * false so default handling continues.
 */
package app.bridge;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * エディタアクション監視機能です。
 */
public class EditorActionListener implements TextView.OnEditorActionListener {

    public final InputDialogFragment dialog;

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            // Submit must come before close: submit returns early when the dialog is not showing,
            // and close hides it, so the reverse order would drop the input.
            dialog.submit();
            dialog.close();
            // このイベントを消費しました
            return true;
        }
        // 何もしない
        return false;
    }

    /**
     * コンストラクタ
     * @param dialog ダイアログ
     */
    public EditorActionListener(InputDialogFragment dialog){
        this.dialog = dialog;
    }
}
