/*
 * Handles a capture message by switching the main GL view's capture mode. Only messages carrying a
 * "save" key act; others are ignored, as is the case where the fragment has no main view.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

/**
 * キャプチャのメッセージのリスナです。
 */
public class CaptureHandler  implements RPC.MapListener {

    public final GameFragment host;

    @Override
    public void onMessage(HashMap<String, String> params) {

        if( params.containsKey("save") ){
            String save = params.get("save");
            // Only the exact string "true" enables capture. Any other value, such as "TRUE" or
            // "1", disables it.
            boolean enabled = "true".equals(save);

            BaseGLView mainView = GameFragment.getMainView(host);
            if (mainView != null) {
                // The fragment's screenshot sink is attached as the capture listener before
                // capture is switched, so a capture enabled here already has a receiver.
                mainView.setCaptureListener(GameFragment.getScreenshotSink(host));
                mainView.setCaptureEnabled(enabled);
            }
        }
    }

    /**
     * コンストラクタです。
     *
     * @param host　フラグメント
     */
    public CaptureHandler(GameFragment host) {
        super();
        this.host = host;
    }
}
