/*
 * Delivers one binary message to each RPC.BinaryListener that the GL view has registered under the
 * event name, with the shared params and payload. Its values are fixed at construction, so it can
 * be posted to run later.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class GlDispatchBinaryTask implements Runnable {
  public final BaseGLView view;
  public final String event;
  public final HashMap params;
  public final byte[] payload;

  @Override public void run() {
    ArrayList<RPC.BinaryListener> listeners =
        BaseGLView.getBinaryListeners(view).get(event);
    // An unregistered event name does nothing. Listeners run in list order until one throws.
    if (listeners != null) {
      for (RPC.BinaryListener listener : listeners) {
        listener.handle(params, payload);
      }
    }
  }

  public GlDispatchBinaryTask(BaseGLView view, String event, HashMap params, byte[] payload) {
    this.view = view;
    this.event = event;
    this.params = params;
    this.payload = payload;
  }
}
