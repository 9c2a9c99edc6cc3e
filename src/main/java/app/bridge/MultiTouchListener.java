/*
 * Switches forced multi-touch mode on or off from a "flag" message. When forcing ends, it drops
 * all tracked touch state and tells the peer "CancelTouches".
 */
package app.bridge;

import android.view.MotionEvent;

import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class MultiTouchListener implements RPC.MapListener {
  public final BaseGLView view;

  @Override public void onMessage(HashMap<String, String> params) {
    if (!params.containsKey("flag")) return;

    // Any value other than exactly "true" counts as false.
    boolean force = "true".equals(params.get("flag"));
    // Read before setTouchForced overwrites it, so the cancel happens only on a change from forced
    // to not forced.
    boolean needs_cancel =
        !force && BaseGLView.isTouchForced(view);
    BaseGLView.setTouchForced(view, force);

    if (needs_cancel) {
      BaseGLView.setActivePointerId(view, MotionEvent.INVALID_POINTER_ID);
      BaseGLView.setTouchActive(view, false);
      BaseGLView.getActiveTouches(view).clear();
      view.sendEvent("CancelTouches");
    }
  }

  public MultiTouchListener(BaseGLView view) {
    this.view = view;
  }
}
