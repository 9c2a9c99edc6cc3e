/*
 * Sends a name-only event through the view renderer's rpc, or queues it with null params when rpc
 * is null. The renderer's flush then sends it with plain send.
 */
package app.bridge;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;


public class PostEventTask implements Runnable {
  public final BaseGLView view;
  public final String event;

  @Override public void run() {
    FrameRenderer renderer = BaseGLView.getRenderer(view);
    String event_name = event;
    RPC rpc = renderer.rpc;
    if (rpc != null) {
      rpc.send(event_name);
    } else {
      FrameRenderer.QueuedEvent evt = renderer.new QueuedEvent();
      evt.name = event_name;
      renderer.pendingEvents.add(evt);
    }
  }

  public PostEventTask(BaseGLView view, String event) {
    this.view = view;
    this.event = event;
  }
}
