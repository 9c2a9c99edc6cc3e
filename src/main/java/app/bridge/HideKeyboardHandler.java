/*
 * Handles a hide-keyboard message, ignoring its params. It acts only while the fragment is
 * attached to an activity that returns an input-method service. It then gives focus to the main GL
 * view and hides the fragment's text input.
 */
package app.bridge;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

/**
 * テキスト入力を隠すメッセージに対応します。
 */
public class HideKeyboardHandler implements RPC.MapListener {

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
        GLSurfaceView mainView = GameFragment.getMainView(host);
        if( mainView != null ){
            // Moves focus off the text input onto the GL view before the input is hidden.
            mainView.requestFocus();
        }
        EditText text = GameFragment.textInputOf(host);
        if( text != null ) {
            // INVISIBLE hides the field but keeps its layout space, and ShowKeyboardHandler makes
            // it VISIBLE again.
            text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *
     * @param host フラグメント
     */
    public HideKeyboardHandler(GameFragment host) {
        super();
        this.host = host;
    }
}
