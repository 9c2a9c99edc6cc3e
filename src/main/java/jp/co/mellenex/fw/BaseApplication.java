/*
 * Application base that loads the native libraries, owns the application-level RPC channel and
 * keeps per-event listener lists. initialize creates the RPC, attaches an RpcEventSender and sends
 * InitializeApplication with the app's storage paths; shutdown sends FinalizeApplication and tears
 * the channel down. Because isLoaderManaged returns true, onCreate and onTerminate skip both, so
 * they run only when called from elsewhere. The post methods hand events to the main thread
 * through task objects.
 */
package jp.co.mellenex.fw;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.logging.AppLog;
import app.logging.LogSink;

import app.bridge.BinaryDispatchTask;
import app.bridge.EventDispatchTask;
import app.bridge.RpcEventSender;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseApplication extends Application {
    /**
     * Installed as AppLog.sink in onCreate; its listener is cleared in onTerminate.
     */
    public LogSink sharedState = new LogSink();
    public RPC rpc = null;
    /**
     * Listener lists kept on the application, separate from the maps inside RPC; one event may
     * have several listeners and the same listener can be added twice.
     */
    public HashMap<String, ArrayList<RPC.MapListener>> mapListeners = new HashMap<String, ArrayList<RPC.MapListener>>();
    public HashMap<String, ArrayList<RPC.BinaryListener>> binaryListeners = new HashMap<String, ArrayList<RPC.BinaryListener>>();

    static {
        // The shared C++ runtime is loaded before jniproxy so it is already present when jniproxy
        // loads.
        System.loadLibrary("c++_shared");
        System.loadLibrary("jniproxy");
    }

    public final void postToMainThreadWithData(String event, HashMap<String, String> params, byte[] data) {
        Runnable r = new BinaryDispatchTask(this, event, params, data);
        // A Handler bound to the main looper makes this callable from any thread; the task runs
        // later on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    public final boolean isLoaderManaged() {
        return true;
    }

    public final boolean isSandboxed() {
        return true;
    }

    public final boolean isTestBuild() {
        return false;
    }

    public final void postToMainThread(String event, HashMap<String, String> params) {
        Runnable r = new EventDispatchTask(this, event, params);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so logging during startup already reaches sharedState.
        AppLog.sink = sharedState;
        super.onCreate();
        if (!isLoaderManaged())
            initialize();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        if (!isLoaderManaged())
            shutdown();
        sharedState.listener = null;
        super.onTerminate();
    }

    public String getBundleDirName() {
        return String.format("[%s]", "bundle_copy");
    }

    public void initialize() {
        ApplicationInfo info = null;
        String nativeLibraryDir = null;
        try {
            info = getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES);
            nativeLibraryDir = info.nativeLibraryDir;
        }
        catch (PackageManager.NameNotFoundException ex) {
            // If the lookup fails the trace is printed and nativeLibraryDir stays null, which is
            // still passed to LoadApplication.
            ex.printStackTrace();
        }

        // The native side is loaded and given the asset manager before the RPC is created and
        // before any event is sent.
        Native.LoadApplication(nativeLibraryDir);
        Native.SetAssetManager(getAssets());
        rpc = new RPC("Application");
        // The sender is attached before InitializeApplication goes out, so it is in place from the
        // channel's first message.
        rpc.addEventListener(new RpcEventSender(this));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bundle_key", "bundle_copy");
        // All paths sit under getFilesDir, e.g. "<files>/[bundle_copy]" for the bundle and
        // "<files>/dl" for downloads; bundle_key carries the bare name without brackets.
        map.put("bundle", getFilesDir().getAbsolutePath() + "/" + getBundleDirName());
        map.put("documents", getFilesDir().getAbsolutePath() + "/documents");
        map.put("caches", getFilesDir().getAbsolutePath() + "/caches");
        map.put("download", getFilesDir().getAbsolutePath() + "/dl");
        map.put("ext", "bin");
        map.put("platform", "android");

        sendEvent("InitializeApplication", map);
    }

    public void shutdown() {
        // FinalizeApplication must go out while rpc is live; afterwards rpc is null, so later
        // sendEvent calls are dropped.
        sendEvent("FinalizeApplication");
        rpc.release();
        rpc = null;
        Native.UnloadApplication();
    }

    public void sendEvent(String command, HashMap<String, String> params) {
        // Events sent before initialize or after shutdown are silently dropped.
        if (rpc != null)
            rpc.sendWithParams(command, params);
    }

    public void sendEvent(String command) {
        if (rpc != null)
            rpc.send(command);
    }

    public void addBinaryListener(String event, RPC.BinaryListener listener) {
        ArrayList<RPC.BinaryListener> lis = binaryListeners.get(event);
        if (lis == null) {
            lis = new ArrayList<RPC.BinaryListener>();
            binaryListeners.put(event, lis);
        }
        lis.add(listener);
    }

    public void addMapListener(String event, RPC.MapListener listener) {
        ArrayList<RPC.MapListener> lis = mapListeners.get(event);
        if (lis == null) {
            lis = new ArrayList<RPC.MapListener>();
            mapListeners.put(event, lis);
        }
        lis.add(listener);
    }

    public void removeListeners(String event) {
        // Removes every listener of both kinds for the event at once; single listeners cannot be
        // removed.
        mapListeners.remove(event);
        binaryListeners.remove(event);
    }

    /**
     * Static accessors take the application as an explicit argument and return its live maps.
     */
    public static HashMap<String, ArrayList<RPC.MapListener>> getMapListeners(BaseApplication target) {
        return target.mapListeners;
    }

    public static HashMap<String, ArrayList<RPC.BinaryListener>> getBinaryListeners(BaseApplication target) {
        return target.binaryListeners;
    }

    public static void postToMainThread(BaseApplication target, String event, HashMap<String, String> params) {
        target.postToMainThread(event, params);
    }

    public static void postToMainThreadWithData(BaseApplication target, String event, HashMap<String, String> params, byte[] data) {
        target.postToMainThreadWithData(event, params, data);
    }
}
