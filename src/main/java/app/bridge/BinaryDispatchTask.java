package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.fw.BaseApplication;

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
    ArrayList<HttpRequestHandler> listeners =
        (ArrayList<HttpRequestHandler>) BaseApplication.getBinaryListeners(app).get(key);
    if (listeners != null) {
      for (HttpRequestHandler listener : listeners) {
        listener.handle(params, payload);
      }
    }
  }
}
