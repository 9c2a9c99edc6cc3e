/*
 * Handles a show-keyboard message, ignoring its params. It acts only when the fragment is
 * attached, an input-method service exists and the fragment has a text input. It then empties that
 * input, makes it visible and focuses it.
 */
package app.bridge;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

/**
 * テキスト入力を表示するメッセージに対応します。
 */
public class ShowKeyboardHandler implements RPC.MapListener {

    public final GameFragment host;

    @Override
    public void onMessage(HashMap<String, String> params) {

        if( host.getActivity() == null ){
            return;
        }
        final Object systemService = host.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if ( null == systemService ) {
            return;
        }
        EditText text = GameFragment.textInputOf(host);
        if( text == null ) {
            return;
        }
        // Clearing first means text left from an earlier session is not committed again.
        text.getText().clear();
        text.setVisibility(View.VISIBLE);
        text.requestFocus();
    }

    /**
     *
     * @param host フラグメント
     */
    public ShowKeyboardHandler(GameFragment host) {
        super();
        this.host = host;
    }
}
