/*
 * Key listener that forwards only the first down event of each key press to the fragment, skipping
 * auto-repeats. It always returns false, so the view's default key handling still runs.
 */
package app.bridge;

import android.view.KeyEvent;
import android.view.View;

/**
 * キーイベントを監視します。
 *
 * キーイベントは、キーを押した場合および離した場合で発生します。
 */
public class KeyTrackingListener implements View.OnKeyListener {

    public final GameFragment host;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {


        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // Repeat count 0 marks the initial press. startTracking lets the framework report
                // a later long press or up event for the same key.
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                    GameFragment.forwardKeyEvent(host, event);
                }
                break;
            case KeyEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning false never consumes the event, including forwarded ones.
        return false;
    }

    /**
     * コンストラクタ
     */
    public KeyTrackingListener(GameFragment host){
        super();
        this.host = host;
    }
}
