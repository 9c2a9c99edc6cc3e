/*
 * Closes a WebViewDialogFragment when Back is released: it stops the page loading, dismisses the
 * dialog and, if a listener is set, sends a result of true with the dialog's request URL.
 */
package app.bridge;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {
    public BackKeyListener(WebViewDialogFragment dialog) {
        this.dialog = dialog;
    }

    public final WebViewDialogFragment dialog;

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            this.dialog.stopWebLoading();
            this.dialog.dismissDialog();
            if (this.dialog.listener != null) {
                this.dialog.listener.sendWebViewResult(true, this.dialog.requestUrl);
            }
        }
        // Back is consumed on both down and up, so the dialog's own Back handling never runs.
        return true;
    }
}
