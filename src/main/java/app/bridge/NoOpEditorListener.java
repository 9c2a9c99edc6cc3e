/*
 * Editor-action listener that handles no action.
 */
package app.bridge;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * エディタアクションを処理しません。
 */
public class NoOpEditorListener implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // Returning false leaves every editor action to the view's default handling.
        return false;
    }

    /**
     * コンストラクタ
     * @param host ホスト
     */
    public NoOpEditorListener(GameFragment host) {

    }
}
