/*
 * Writes a captured bitmap as a PNG named <prefix>_<currentTimeMillis>.png in Pictures/Screenshots
 * on external storage. It writes only when both the per-call trigger and the enabled flag are
 * true. I/O errors are printed and not rethrown.
 */
package app.notify;

import android.graphics.Bitmap;
import android.os.Environment;

import app.bridge.ScreenshotSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotSaver implements ScreenshotSink {

  // === MEMBER
  public boolean enabled = false;
  public String prefix = null;

  // === FUNCTION
  public ScreenshotSaver(String prefix) {
     // Read once here, so later changes to DebugFlags.debugEnabled do not affect an existing
     // instance.
     this.enabled = DebugFlags.debugEnabled;
     this.prefix = prefix;
  }

  public void saveScreenshot(Bitmap bmp, boolean trigger) {
     if(trigger && this.enabled) {
        try {
           File dir =
               new File(Environment.getExternalStorageDirectory().getPath()
                   + "/Pictures/Screenshots/");
           if (!dir.exists()) {
              // mkdir creates only the last directory and its result is not checked. A failure
              // then shows up as the IOException caught below.
              dir.mkdir();
           }
           String str = dir.getAbsolutePath() + "/" + this.prefix + "_" + System.currentTimeMillis() + ".png";
           FileOutputStream stream = new FileOutputStream(str);
           try {
              // PNG is lossless, so the quality argument has no effect.
              bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
              stream.flush();
           } finally {
              // The stream is closed even if compress or flush throws.
              stream.close();
           }
        } catch (IOException e) {
           e.printStackTrace();
        }
     }
  }
}
