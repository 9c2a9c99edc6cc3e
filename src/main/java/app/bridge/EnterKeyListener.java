/*
 * Key handler that, on the Enter key being pressed down, submits and then closes the wrapped input
 * dialog and consumes the event.
 */
package app.bridge;

import android.view.KeyEvent;
import android.view.View;

/**
 * エンターキーを押したときのイベントです。
 */
public class EnterKeyListener implements View.OnKeyListener {

    public final InputDialogFragment dialog;

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // The key-up of Enter is not matched, so it is left unhandled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                dialog.submit();
                dialog.close();
                return true;
            }
        }
        // Returning false lets the view handle other keys normally.
        return false;
    }

    /**
     * コンストラクタ
     * @param dialog ダイアログ
     */
    public EnterKeyListener(InputDialogFragment dialog){
        this.dialog = dialog;
    }
}
