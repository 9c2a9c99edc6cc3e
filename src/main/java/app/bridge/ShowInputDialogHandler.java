/*
 * RPC map listener that shows at most one input dialog under the tag "input_edit_text". It copies
 * the optional text, length, lines and mode parameters into the dialog's arguments, parsing the
 * last three from strings to ints.
 */
package app.bridge;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

/**
 * 入力ダイアログを表示するメッセージのリスナです。
 */
public class ShowInputDialogHandler implements RPC.MapListener {

    public final GameFragment host;

    @Override
    public void onMessage(HashMap<String, String> params) {
        FragmentManager mgr = host.getFragmentManager();
        // Without a fragment manager, for example when the host is detached, the message is
        // dropped.
        if(mgr == null){
            return;
        }
        // An existing dialog with this tag means repeated messages show no second one.
        if (mgr.findFragmentByTag("input_edit_text") == null) {
            Bundle args = new Bundle();

            if( params.containsKey("text") ) {
                String text = params.get("text");
                args.putString("text", text);
            }
            if( params.containsKey("length") ) {
                String length = params.get("length");
                // A non-numeric value makes parseInt throw NumberFormatException, so no dialog is
                // shown.
                args.putInt("length", Integer.parseInt(length));
            }
            if( params.containsKey("lines") ) {
                String lines = params.get("lines");
                args.putInt("lines", Integer.parseInt(lines));
            }
            if( params.containsKey("mode") ) {
                String mode = params.get("mode");
                args.putInt("mode", Integer.parseInt(mode));
            }

            DialogFragment dialog = new InputDialogFragment();
            dialog.setArguments(args);
            dialog.show(mgr, "input_edit_text");
        }
    }

    /**
     *
     * @param host フラグメント
     */
    public ShowInputDialogHandler(GameFragment host) {
        super();
        this.host = host;
    }
}
