/*
 * Pre-IME key listener for the input dialog's text field: releasing Back or Home closes the dialog
 * without submitting and consumes the event. Every other key returns false.
 */
package app.bridge;

import android.view.KeyEvent;

import jp.co.mellenex.abyss.EditTextEx;

/**
 * バックキーでダイアログを閉じる処理です。
 */
public class PreImeKeyListener implements EditTextEx.OnKeyPreImeListener {

    // ダイアログ
    public final InputDialogFragment dialog;

    public boolean onKeyPreIme( int keyCode, KeyEvent event ){
        // ダイアログを閉じる
        if( event.getAction() == KeyEvent.ACTION_UP ){
            // Only the up event closes the dialog, so each press closes it once. The matching down
            // event is not consumed here.
            if( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME ) {
                dialog.close();
                return true;
            }
        }
        return false;
    }

    /**
     * コンストラクタ
     * @param dialog ダイアログ
     */
    public PreImeKeyListener(InputDialogFragment dialog){
        this.dialog = dialog;
    }
}
