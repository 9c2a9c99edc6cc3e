/*
 * Application-level receiver of RPC events. It forwards each event, with or without a binary
 * payload, to BaseApplication.postToMainThread or postToMainThreadWithData for this application.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.BaseApplication;
import jp.co.mellenex.fw.RPC;

public class RpcEventSender implements RPC.EventListener {

  public final BaseApplication app;

  public RpcEventSender(BaseApplication app) {
    this.app = app;
  }

  @Override public void onEvent(String eventName, HashMap<String, String> params) {
    BaseApplication.postToMainThread(app, eventName, params);
  }

  @Override public void onEventWithData(String eventName, HashMap<String, String> params, byte[] payload) {
    BaseApplication.postToMainThreadWithData(app, eventName, params, payload);
  }
}
