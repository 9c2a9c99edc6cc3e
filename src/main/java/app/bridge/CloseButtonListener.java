/*
 * Handles clicks on the web dialog's close button. It stops any page load, dismisses the dialog,
 * then reports success with requestUrl to the attached listener, if there is one.
 */
package app.bridge;

import android.view.View;

public class CloseButtonListener implements View.OnClickListener {
    public CloseButtonListener(WebViewDialogFragment dialog) {
        this.dialog = dialog;
    }

    public final WebViewDialogFragment dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.stopWebLoading();
        this.dialog.dismissDialog();
        if (this.dialog.listener != null) {
            this.dialog.listener.sendWebViewResult(true, this.dialog.requestUrl);
        }
    }
}
