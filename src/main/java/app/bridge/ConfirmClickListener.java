/*
 * Click handler that submits the wrapped input dialog's entry and then closes it.
 */
package app.bridge;

import android.view.View;

/**
 * 入力を確定し、ダイアログを閉じます。
 */
public class ConfirmClickListener implements View.OnClickListener {

    public final InputDialogFragment dialog;

    @Override
    public void onClick(View v) {
        // Submitting comes before closing on every click.
        dialog.submit();
        dialog.close();
    }

    /**
     * コンストラクタ
     * @param dialog ダイアログ
     */
    public ConfirmClickListener(InputDialogFragment dialog) {
        this.dialog = dialog;
    }
}
