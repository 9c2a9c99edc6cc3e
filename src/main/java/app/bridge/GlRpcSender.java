/*
 * Receives RPC events and hands each one, with or without a binary payload, to
 * BaseGLView.postToUiThread or postToUiThreadWithData for this view, instead of handling it in the
 * callback.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class GlRpcSender implements RPC.EventListener {
  public final BaseGLView view;
  @Override public void onEvent(String event, HashMap<String, String> params) {
    BaseGLView.postToUiThread(view, event, params);
  }
  @Override public void onEventWithData(String event, HashMap<String, String> params, byte[] payload) {
    BaseGLView.postToUiThreadWithData(view, event, params, payload);
  }
  public GlRpcSender(BaseGLView view) {
    this.view = view;
  }
}
