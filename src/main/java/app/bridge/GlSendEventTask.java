package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;

/**
 * Routes a named event with params through the renderer's sendEvent, which sends it at once or
 * queues it until rpc is set.
 */
public class GlSendEventTask implements Runnable {
  public final BaseGLView view;
  public final String event;
  public final HashMap params;

  @Override public void run() {
    BaseGLView.getRenderer(view).sendEvent(event, params);
  }

  public GlSendEventTask(BaseGLView view, String event, HashMap params) {
    this.view = view;
    this.event = event;
    this.params = params;
  }
}
