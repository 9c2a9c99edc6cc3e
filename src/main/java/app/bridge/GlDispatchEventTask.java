/*
 * Delivers one map message to each RPC.MapListener that the GL view has registered under the event
 * name, all receiving the same params map.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class GlDispatchEventTask implements Runnable {
  public final BaseGLView view;
  public final String event;
  public final HashMap params;

  @Override public void run() {
    ArrayList<RPC.MapListener> listeners =
        BaseGLView.getMapListeners(view).get(event);
    // An unregistered name is skipped. An exception from one listener stops the remaining ones.
    if (listeners != null) {
      for (RPC.MapListener listener : listeners) {
        listener.onMessage(params);
      }
    }
  }

  public GlDispatchEventTask(BaseGLView view, String event, HashMap params) {
    this.view = view;
    this.event = event;
    this.params = params;
  }
}
