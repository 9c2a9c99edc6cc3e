/*
 * Delivers one map message to each RPC.MapListener that the application has registered under the
 * key, giving all of them the same params map.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.fw.BaseApplication;
import jp.co.mellenex.fw.RPC;

public class EventDispatchTask implements Runnable {

  public final BaseApplication app;
  public final String key;
  public final HashMap params;

  public EventDispatchTask(BaseApplication app, String key, HashMap params) {
    this.app = app;
    this.key = key;
    this.params = params;
  }

  @Override public void run() {
    ArrayList<RPC.MapListener> listeners =
        BaseApplication.getMapListeners(app).get(key);
    // If no list exists for the key, nothing happens. An exception thrown by one listener ends the
    // loop early.
    if (listeners != null) {
      for (RPC.MapListener listener : listeners) {
        listener.onMessage(params);
      }
    }
  }
}
