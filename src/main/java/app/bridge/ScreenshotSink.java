package app.bridge;

import android.graphics.Bitmap;

/**
 * Receives each captured frame. The trigger argument is the renderer's saveEnabled value.
 */
public interface ScreenshotSink {
  void saveScreenshot(Bitmap bmp, boolean trigger);
}
