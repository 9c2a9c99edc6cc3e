/*
 * Delivers one binary message to each RPC.BinaryListener that the application has registered under
 * the key, passing all of them the same params map and payload. Its values are fixed at
 * construction, so the task can be queued and run later.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.fw.BaseApplication;
import jp.co.mellenex.fw.RPC;

public class BinaryDispatchTask implements Runnable {

  public final BaseApplication app;
  public final String key;
  public final HashMap params;
  public final byte[] payload;

  public BinaryDispatchTask(BaseApplication app, String key, HashMap params, byte[] payload) {
    this.app = app;
    this.key = key;
    this.params = params;
    this.payload = payload;
  }

  @Override public void run() {
    ArrayList<RPC.BinaryListener> listeners =
        BaseApplication.getBinaryListeners(app).get(key);
    // A key with no list is skipped. Listeners run in list order, and an exception from one stops
    // the rest.
    if (listeners != null) {
      for (RPC.BinaryListener listener : listeners) {
        listener.handle(params, payload);
      }
    }
  }
}
