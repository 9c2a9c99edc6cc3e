package app.bridge;

import jp.co.mellenex.fw.BaseGLView;

/**
 * Asks the GL view to draw one more frame by calling requestRender.
 */
public class RenderRequestTask implements Runnable {
  public final BaseGLView view;

  public RenderRequestTask(BaseGLView view) {
    this.view = view;
  }

  @Override public void run() {
    view.requestRender();
  }
}
