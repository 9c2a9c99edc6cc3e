/*
 * Dismisses the dialog whenever one of its buttons is clicked, whatever button index is passed;
 * the listener keeps no state.
 */
package app.bridge;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(DialogWebViewClient client) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
