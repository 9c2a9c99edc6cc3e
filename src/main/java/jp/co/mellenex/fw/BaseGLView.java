/*
 * GL surface view that drives a renderer at a configurable frame rate and bridges touches and
 * events to the native side through a "View" RPC channel. A single-thread scheduler fires
 * renderTask every 1000/fps ms while the view itself draws only on request. The RPC and its two
 * listeners exist between attach and detach; sendEvent calls are queued to the GL thread with
 * queueEvent, and the post methods move events to the UI thread. Touch input is reduced to one
 * tracked pointer unless touchForced is set, and goes out as Begin, Move, End and CancelTouches
 * events.
 */
package jp.co.mellenex.fw;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.bridge.MultiTouchListener;
import app.bridge.FpsListener;
import app.bridge.FrameRenderer;
import app.bridge.GlDispatchBinaryTask;
import app.bridge.GlDispatchEventTask;
import app.bridge.GlRpcSender;
import app.bridge.GlSendBinaryTask;
import app.bridge.GlSendEventTask;
import app.bridge.PostEventTask;
import app.bridge.RenderRequestTask;
import app.bridge.ScreenshotSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BaseGLView extends GLSurfaceView {
    /**
     * Last reported position of one pointer, compared on each move so an unchanged pointer sends
     * nothing.
     */
    class TouchPoint {
        public float posX = 0;
        public float posY = 0;

        public TouchPoint(float x, float y) {
            posX = x;
            posY = y;
        }
    }

    /**
     * Created in initView except in edit mode; gets the rpc on attach.
     */
    public FrameRenderer renderer = null;
    public RPC rpc = null;
    public HashMap<String, ArrayList<RPC.MapListener>> mapListeners = new HashMap<String, ArrayList<RPC.MapListener>>();
    public HashMap<String, ArrayList<RPC.BinaryListener>> binaryListeners = new HashMap<String, ArrayList<RPC.BinaryListener>>();
    /**
     * Target frames per second; startRendering divides by it, so it must be positive.
     */
    public int fps = 60;
    public Runnable renderTask;
    public ScheduledExecutorService renderExecutor;
    /**
     * Handle of the current periodic render task, replaced on each startRendering.
     */
    public ScheduledFuture renderFuture;

    /**
     * When true every action is forwarded, so several pointers are reported; when false only the
     * first pointer down is tracked.
     */
    public boolean touchForced = false;
    /**
     * Keyed by pointer id; only pointers that began here get MoveTouches.
     */
    public SparseArray<TouchPoint> activeTouches = new SparseArray<TouchPoint>();
    // Touch state (single touch pointer)
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public boolean touchActive = false;

    public BaseGLView(Context context) {
        super(context);
        initView(context);
    }

    public BaseGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseGLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        // The OpenGL ES 3 context is requested before setRenderer, as GLSurfaceView requires.
        setEGLContextClientVersion(3);
        setFocusableInTouchMode(true);

        // In the layout editor no renderer or executor is created.
        if (isInEditMode())
            return;

        renderer = new FrameRenderer();
        setRenderer(renderer);
        // In this mode frames are drawn only when requested, so the frame rate is set by the
        // scheduled renderTask rather than the display.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        renderTask = new RenderRequestTask(this);
        renderExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public final void startRendering() {
        // Integer division truncates: 60 fps gives 16 ms, 30 fps gives 33 ms.
        long period = 1000 / fps;
        // Cancelling the previous future keeps a frame-rate change from leaving two tasks running.
        if (renderFuture != null)
            renderFuture.cancel(true);
        renderFuture = renderExecutor.scheduleAtFixedRate(
            renderTask, 0, period, TimeUnit.MILLISECONDS);
        // The renderer's interval is built from the unrounded 1.0/fps, not the truncated period.
        renderer.frameInterval = renderer.toMicros(1.0 / (double)fps);
    }

    public void activate() {
        sendEvent("Activate");
        startRendering();
    }

    public void deactivate() {
        sendEvent("Deactivate");
        // Stops the periodic task; it restarts only through startRendering, as activate does.
        renderFuture.cancel(true);
    }

    public void setCaptureEnabled(boolean enabled) {
        if (renderer != null) {
            // A capture is requested on every call; enabled only decides whether it is saved.
            renderer.captureRequested = true;
            renderer.saveEnabled = enabled;
        }
    }

    public void setCaptureListener(ScreenshotSink listener) {
        if (renderer != null)
            renderer.screenshotSink = listener;
    }

    @Override
    public void onAttachedToWindow() {
        // rpc is null on first attach and again after each detach, so the channel and its two
        // listeners are rebuilt once per attach.
        if (rpc == null) {
            rpc = new RPC("View");
            rpc.addEventListener(new GlRpcSender(this));
            renderer.rpc = rpc;
            // onDetachedFromWindow shuts the executor down, so a reattached view needs a new one
            // before rendering can be scheduled.
            if (renderExecutor.isShutdown())
                renderExecutor = Executors.newSingleThreadScheduledExecutor();
            addMapListener("ChangeFps", new FpsListener(this));
            addMapListener("SetEnabledMultiTouch", new MultiTouchListener(this));
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdownNow also stops the periodic render task, so no frame request follows detach.
        renderExecutor.shutdownNow();
        removeListeners("ChangeFps");
        removeListeners("SetEnabledMultiTouch");
        if (rpc != null) {
            // FinalizeWindow is sent while the handle is still live, then the channel is released
            // and dropped.
            rpc.send("FinalizeWindow");
            rpc.release();
            rpc = null;
        }
    }

    public void removeListeners(String event) {
        mapListeners.remove(event);
        binaryListeners.remove(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touched = false;
        String event;
        HashMap<String, String> params = new HashMap<String, String>();

        int action = ev.getActionMasked();
        // For ACTION_MOVE the action index is 0, so id is the pointer at index 0.
        int index = ev.getActionIndex();
        int id = ev.getPointerId(index);
        float x, y;
        if (touchForced) {
            touched = true;
        }
        else {
            // Without touchForced this switch decides whether the action belongs to the single
            // tracked pointer; only ACTION_DOWN starts tracking, and ACTION_CANCEL always passes
            // and ends it.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touched = true;
                    activePointerId = id;
                    touchActive = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // no cascading
                    break;
                case MotionEvent.ACTION_UP:
                    // Only the tracked pointer's release is forwarded; other pointers' releases
                    // are ignored.
                    if (touchActive && activePointerId == id) {
                        touched = true;
                        touchActive = false;
                    }
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    if (touchActive && activePointerId == id) {
                        touched = true;
                        touchActive = false;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (touchActive && activePointerId == id) {
                        touched = true;
                        touchActive = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move passes when the pointer at index 0 is the tracked one; once that
                    // pointer is released, moves are dropped until the next ACTION_DOWN.
                    if (touchActive && activePointerId == id)
                        touched = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touched = true;
                    touchActive = false;
                    break;
            }
        }
        // Ignored actions are still consumed by returning true.
        if (!touched)
            return true;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // On ACTION_DOWN only one pointer is down, so index 0 is the one that went down.
                x = ev.getX(0);
                y = ev.getY(0);
                activeTouches.put(id, new TouchPoint(x, y));
                event = "BeginTouches";
                params.put("id", String.valueOf(id));
                params.put("x", String.valueOf(x));
                params.put("y", String.valueOf(y));
                sendEvent(event, params);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                x = ev.getX(index);
                y = ev.getY(index);
                activeTouches.put(id, new TouchPoint(x, y));
                event = "BeginTouches";
                params.put("id", String.valueOf(id));
                params.put("x", String.valueOf(x));
                params.put("y", String.valueOf(y));
                sendEvent(event, params);
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_UP is the last pointer leaving, so index 0 is the pointer released.
                x = ev.getX(0);
                y = ev.getY(0);
                activeTouches.remove(id);
                event = "EndTouches";
                params.put("id", String.valueOf(id));
                params.put("x", String.valueOf(x));
                params.put("y", String.valueOf(y));
                sendEvent(event, params);
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
                x = ev.getX(index);
                y = ev.getY(index);
                activeTouches.remove(id);
                event = "EndTouches";
                params.put("id", String.valueOf(id));
                params.put("x", String.valueOf(x));
                params.put("y", String.valueOf(y));
                sendEvent(event, params);
                break;
            case MotionEvent.ACTION_MOVE:
            {
                // One ACTION_MOVE carries every pointer; each tracked pointer whose position
                // changed gets its own MoveTouches with a new map, e.g. two moved pointers give
                // two events.
                int numPointers = ev.getPointerCount();
                for (int i = 0; i < numPointers; i++) {
                    int pointerId = ev.getPointerId(i);
                    x = ev.getX(i);
                    y = ev.getY(i);
                    TouchPoint point = activeTouches.get(pointerId);
                    if (point != null && (point.posX != x || point.posY != y)) {
                        params = new HashMap<String, String>();
                        point.posX = x;
                        point.posY = y;
                        params.put("id", String.valueOf(pointerId));
                        params.put("x", String.valueOf(x));
                        params.put("y", String.valueOf(y));
                        sendEvent("MoveTouches", params);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancel forgets every tracked pointer and sends one CancelTouches without
                // parameters.
                activeTouches.clear();
                event = "CancelTouches";
                sendEvent(event);
                break;
        }

        return true;
    }

    public final void postToUiThread(String event, HashMap<String, String> params) {
        // getContext must be an Activity, otherwise the cast throws ClassCastException.
        Runnable r = new GlDispatchEventTask(this, event, params);
        ((Activity)getContext()).runOnUiThread(r);
    }

    public final void postToUiThreadWithData(String event, HashMap<String, String> params, byte[] data) {
        Runnable r = new GlDispatchBinaryTask(this, event, params, data);
        ((Activity)getContext()).runOnUiThread(r);
    }

    public void addMapListener(String event, RPC.MapListener listener) {
        ArrayList<RPC.MapListener> lis = mapListeners.get(event);
        if (lis == null) {
            lis = new ArrayList<RPC.MapListener>();
            mapListeners.put(event, lis);
        }
        lis.add(listener);
    }

    /**
     * Sends the key under "id" together with the text as one ChangeText event.
     */
    public void changeText(String key, String text) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", key);
        params.put("text", text);
        sendEvent("ChangeText", params);
    }

    public void sendEvent(String event, HashMap<String, String> params) {
        // queueEvent runs the task on the GL rendering thread, not the caller's thread.
        queueEvent(new GlSendEventTask(this, event, params));
    }

    public void sendEventWithData(String event, HashMap<String, String> params, byte[] data) {
        queueEvent(new GlSendBinaryTask(this, event, params, data));
    }

    public void sendEvent(String event) {
        queueEvent(new PostEventTask(this, event));
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh) {
        String msg = "onSizeChanged: " + w + "x" + h;
    }

    /**
     * Static accessors take the view as an explicit argument and read or set its fields directly.
     */
    public static FrameRenderer getRenderer(BaseGLView target) {
        return target.renderer;
    }

    public static HashMap<String, ArrayList<RPC.MapListener>> getMapListeners(BaseGLView target) {
        return target.mapListeners;
    }

    public static HashMap<String, ArrayList<RPC.BinaryListener>> getBinaryListeners(BaseGLView target) {
        return target.binaryListeners;
    }

    public static boolean isTouchForced(BaseGLView target) {
        return target.touchForced;
    }

    public static void setTouchForced(BaseGLView target, boolean flag) {
        target.touchForced = flag;
    }

    public static void setActivePointerId(BaseGLView target, int id) {
        target.activePointerId = id;
    }

    public static void setTouchActive(BaseGLView target, boolean flag) {
        target.touchActive = flag;
    }

    public static SparseArray<TouchPoint> getActiveTouches(BaseGLView target) {
        return target.activeTouches;
    }

    public static void setFps(BaseGLView target, int fps) {
        target.fps = fps;
    }

    public static void startRendering(BaseGLView target) {
        target.startRendering();
    }

    public static void postToUiThread(BaseGLView target, String event, HashMap<String, String> params) {
        target.postToUiThread(event, params);
    }

    public static void postToUiThreadWithData(BaseGLView target, String event, HashMap<String, String> params, byte[] data) {
        target.postToUiThreadWithData(event, params, data);
    }
}
