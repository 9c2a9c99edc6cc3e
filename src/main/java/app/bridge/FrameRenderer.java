/*
 * Reports surface lifecycle events to the RPC peer: "InitializeWindow" when the surface is
 * created, "Resize" on size changes and "Present" on each frame. All three share one statusFields
 * map. Events sent while rpc is null wait in pendingEvents and are flushed in onSurfaceCreated, if
 * rpc is set by then. When captureRequested is set, the next frame is read back and flipped
 * vertically into a Bitmap. The Bitmap goes to screenshotSink, and "Captured" is reported
 * afterwards.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import jp.co.mellenex.fw.RPC;

public class FrameRenderer implements GLSurfaceView.Renderer {

  public RPC rpc = null;

  /**
   * The same map object is passed with every event, so each event carries all keys stored so far.
   * Queued events hold this map by reference, not as a snapshot.
   */
  public HashMap<String, String> statusFields = new HashMap<>();
  public ArrayList<QueuedEvent> pendingEvents = new ArrayList<>();

  public ScreenshotSink screenshotSink = null;
  public boolean saveEnabled = false;
  /**
   * Handled and cleared by the next onDrawFrame.
   */
  public boolean captureRequested = false;

  public void sendEvent(String name, HashMap<String, String> params) {
    // Reading rpc once means the null check and the send use the same reference.
    RPC rpcRef = rpc;
    if (rpcRef != null) {
      rpcRef.sendWithParams(name, params);
    } else {
      QueuedEvent evt = new QueuedEvent();
      evt.name = name;
      evt.params = params;
      pendingEvents.add(evt);
    }
  }

  @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    //Initialize
    EGL10 egl = (EGL10)EGLContext.getEGL();
    EGLDisplay display = egl.eglGetCurrentDisplay();
    EGLSurface egls = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
    int[] w = new int[1];
    int[] h = new int[1];
    int[] d = new int[1];
    egl.eglQuerySurface(display, egls, EGL10.EGL_WIDTH, w);
    egl.eglQuerySurface(display, egls, EGL10.EGL_HEIGHT, h);
    egl.eglQuerySurface(display, egls, EGL10.EGL_DEPTH_SIZE, d);
    statusFields.put("width", String.valueOf(w[0]));
    statusFields.put("height", String.valueOf(h[0]));
    statusFields.put("depth", String.valueOf(d[0]));
    sendEvent("InitializeWindow", statusFields);
    // If rpc is still null, the queue is kept, including the "InitializeWindow" event just queued.
    // Null or empty params go out through plain send, which is how a queued "Captured" is sent.
    if (rpc != null) {
      for (QueuedEvent evt : pendingEvents) {
        HashMap<String, String> params = evt.params;
        if (params == null || params.isEmpty()) {
          rpc.send(evt.name);
        } else if (evt.payload == null) {
          rpc.sendWithParams(evt.name, evt.params);
        } else {
          rpc.sendWithParamsAndData(evt.name, evt.params, evt.payload);
        }
      }
      pendingEvents.clear();
    }
  }

  @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Stored so that a later capture knows how many pixels to read.
    this.surfaceWidth = width;
    this.surfaceHeight = height;
    statusFields.put("width", String.valueOf(width));
    statusFields.put("height", String.valueOf(height));
    sendEvent("Resize", statusFields);
  }

  @Override public void onDrawFrame(GL10 gl) {
    // The default is 1000000/60, truncated to 16666 microseconds.
    statusFields.put("interval", String.valueOf(frameInterval));
    sendEvent("Present", statusFields);
    if (captureRequested) {
      int width = surfaceWidth;
      int height = surfaceHeight;
      // For a non-zero size both ratios are 1, so the rounded lookup below reads pixel (x, y)
      // itself.
      float xratio = (float)width / width;
      float yratio = (float)height / height;
      int[] pixels = new int[width * height];
      int[] flipRBbyteOrder = new int[pixels.length];
      IntBuffer buf = IntBuffer.wrap(pixels);
      IntBuffer rgbaBuff = IntBuffer.wrap(flipRBbyteOrder);
      ((Buffer) buf).position(0);
      ((Buffer) rgbaBuff).position(0);
      // GL rows start at the bottom. Writing row y to row height-y-1 makes the bitmap top-down;
      // with height 4, row 0 lands in row 3.
      gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
      //Line by line
      //Also flip each line
      for (int y = 0; y < height; ++y) {
        for (int x = 0; x < width; ++x) {
          int pixel = buf.get(((int)(y / yratio + 0.5f) * width) + (int)(x / xratio + 0.5f));
          rgbaBuff.put(((height - y - 1) * width) + x, pixel);
        }
      }
      Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      // The absolute put calls left the buffer position at 0, where copyPixelsFromBuffer starts
      // reading.
      bmp.copyPixelsFromBuffer(rgbaBuff);
      if (screenshotSink != null) {
        screenshotSink.saveScreenshot(bmp, saveEnabled);
      }
      RPC rpcRef = rpc;
      if (rpcRef != null) {
        rpcRef.send("Captured");
      } else {
        // Queued with null params, so the flush sends it with plain send.
        QueuedEvent evt = new QueuedEvent();
        evt.name = "Captured";
        pendingEvents.add(evt);
      }
      captureRequested = false;
    }
  }

  public long frameInterval = (long) (1000000.0 / 60);
  /**
   * Converts seconds to microseconds, dropping any fraction: 0.5 becomes 500000.
   */
  public final long toMicros(double interval) {
    return (long)(interval * 1000000);
  }

  /**
   * Inner class, so other classes create it through renderer.new QueuedEvent(). payload stays null
   * except for binary sends.
   */
  public class QueuedEvent {
    public String name;
    public HashMap<String, String> params;
    public byte[] payload;
  }

  public int surfaceWidth = 0;
  public int surfaceHeight = 0;
}
