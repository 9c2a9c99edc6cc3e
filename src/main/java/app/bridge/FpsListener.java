/*
 * Applies an "fps" value from a message to a GL view and then starts its rendering. Messages
 * without that key are ignored.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class FpsListener implements RPC.MapListener {
  public final BaseGLView view;
  @Override public void onMessage(HashMap<String, String> params) {
    if (!params.containsKey("fps")) return;

    // A non-numeric value throws NumberFormatException here, before rendering starts.
    BaseGLView.setFps(view, Integer.parseInt(params.get("fps")));
    BaseGLView.startRendering(view);
  }

  public FpsListener(BaseGLView view) {
    this.view = view;
  }
}
