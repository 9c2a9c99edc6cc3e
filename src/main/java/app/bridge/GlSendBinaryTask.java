/*
 * Sends a named event with params and binary payload through the view renderer's rpc. If rpc is
 * null, it queues a QueuedEvent carrying the payload in pendingEvents. The renderer's flush later
 * sends it with data, or by name only if its params are null or empty.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;


public class GlSendBinaryTask implements Runnable {
  public final BaseGLView view;
  public final String event;
  public final HashMap params;
  public final byte[] payload;

  @Override public void run() {
    FrameRenderer renderer = BaseGLView.getRenderer(view);
    String event_name = event;
    HashMap dict = params;
    byte[] bytes = payload;
    // Read once, so the null check and the send see the same reference.
    RPC rpc = renderer.rpc;
    if (rpc != null) {
      rpc.sendWithParamsAndData(event_name, dict, bytes);
    } else {
      FrameRenderer.QueuedEvent evt = renderer.new QueuedEvent();
      evt.name = event_name;
      evt.params = dict;
      evt.payload = bytes;
      renderer.pendingEvents.add(evt);
    }
  }

  public GlSendBinaryTask(BaseGLView view, String event, HashMap params, byte[] payload) {
    this.view = view;
    this.event = event;
    this.params = params;
    this.payload = payload;
  }
}
