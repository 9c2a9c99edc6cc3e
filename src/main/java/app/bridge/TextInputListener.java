/*
 * Bridges TextInputView events to the game fragment. Committed text is forwarded as a string, and
 * releasing Back while the text input is visible asks the fragment to delete one step backward.
 * Composing text is ignored, so only committed text reaches the fragment.
 */
package app.bridge;

import android.view.KeyEvent;
import android.view.View;

import jp.co.mellenex.abyss.TextInputView;

/**
 * テキスト入力時のイベントです。
 */
public class TextInputListener implements TextInputView.OnEventListener {

    public final GameFragment host;

    public void onKeyEvent(int keyCode, KeyEvent event) {
        // Acting on the up event only means each Back press deletes once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The fragment must have a text input here, since its visibility is read without a
                // null check. A hidden input ignores Back.
                if (GameFragment.textInputOf(host).getVisibility() == View.VISIBLE) {
                    // テキストビューがアクティブの状態でバックキーを検知
                    GameFragment.deleteBackward(host);
                }
            }
        }
    }

    /**
     * テキスト入力時の処理です。
     *
     * @param text      文字列
     * @param newCursorPosition カーソル位置
     */
    public void onCommitText(CharSequence text, int newCursorPosition) {
        String sender = text.toString();
        // Text is converted to a String before forwarding; the cursor position is not passed.
        GameFragment.forwardText(host, sender);
    }

    /**
     * テキスト保留中処理です。
     *
     * @param text      文字列
     * @param newCursorPosition カーソル位置
     */
    public void onSetComposingText(CharSequence text, int newCursorPosition) {
    }

    /**
     * コンストラクタ
     * @param host ホスト
     */
    public TextInputListener(GameFragment host){
        super();
        this.host = host;
    }
}
