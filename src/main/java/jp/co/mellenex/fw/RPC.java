/*
 * Wraps one native message channel identified by nativeHandle. Outgoing commands go through the
 * native Send overloads with parameters flattened into key, value pairs. Incoming calls from
 * native code arrive in the private Receive methods, which rebuild a map and hand it first to
 * every EventListener, then to the MapListeners or BinaryListeners registered for that command.
 */
package jp.co.mellenex.fw;

import java.util.ArrayList;
import java.util.HashMap;

public class RPC {
    public static String TAG = "RPC";
    /**
     * Handle returned by Initialize; every Send and Finalize call passes it back.
     */
    public long nativeHandle = 0L;
    public HashMap<String, ArrayList<MapListener>> mapListeners = new HashMap<String, ArrayList<MapListener>>();
    public HashMap<String, ArrayList<BinaryListener>> binaryListeners = new HashMap<String, ArrayList<BinaryListener>>();
    public ArrayList<EventListener> eventListeners = new ArrayList<EventListener>();
    /**
     * Passed, as the same instance, to every listener on parameterless commands.
     */
    public HashMap<String, String> sharedParams = new HashMap<String, String>();

    public interface MapListener {
        void onMessage(HashMap<String, String> params);
    }

    public interface BinaryListener {
        void handle(HashMap<String, String> params, byte[] data);
    }

    public interface EventListener {
        void onEvent(String command, HashMap<String, String> params);
        void onEventWithData(String command, HashMap<String, String> params, byte[] data);
    }

    public RPC() {
        initialize("NoName");
    }

    public RPC(String name) {
        initialize(name);
    }

    public void release() {
        Finalize(nativeHandle);
    }

    public void initialize(String name) {
        nativeHandle = Initialize(name);
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void send(String command) {
        Send(nativeHandle, command);
    }

    public void sendWithParams(String command, HashMap<String, String> params) {
        // A map of n entries becomes 2n strings, key then value, e.g. {a=1, b=2} gives
        // ["a","1","b","2"] in HashMap order; an empty map sends an empty array.
        String[] flattened = new String[params.size() * 2];
        int i = 0;
        if (!params.isEmpty()) {
            for (HashMap.Entry<String, String> entry : params.entrySet()) {
                flattened[i++] = entry.getKey();
                flattened[i++] = entry.getValue();
            }
        }
        Send(nativeHandle, command, flattened);
    }

    public void sendWithParamsAndData(String command, HashMap<String, String> params, byte[] data) {
        String[] flattened = new String[params.size() * 2];
        int i = 0;
        if (!params.isEmpty()) {
            for (HashMap.Entry<String, String> entry : params.entrySet()) {
                flattened[i++] = entry.getKey();
                flattened[i++] = entry.getValue();
            }
        }
        Send(nativeHandle, command, flattened, data);
    }

    // called from native code
    private void Receive(String command) {
        for (EventListener listener : eventListeners) {
            // Event listeners run before command-specific listeners, and all receive the same
            // sharedParams object, so a change one listener makes is seen by later calls.
            listener.onEvent(command, sharedParams);
        }

        ArrayList<MapListener> lis = mapListeners.get(command);
        if (lis != null) {
            for (MapListener listener : lis) {
                listener.onMessage(sharedParams);
            }
        }
    }

    private void Receive(String command, String[] params) {
        HashMap<String, String> hm = new HashMap<String, String>();
        if (params.length > 0) {
            String pkey = null;
            int id = 0;
            // Even positions are keys and odd ones values; a trailing key without a value is
            // dropped, e.g. ["a","1","b"] gives {a=1}, and a repeated key keeps its last value.
            for (String pvalue : params) {
                if (id == 0) {
                    pkey = pvalue;
                    id = 1;
                }
                else if (id == 1) {
                    hm.put(pkey, pvalue);
                    id = 0;
                }
            }
        }

        for (EventListener listener : eventListeners) {
            listener.onEvent(command, hm);
        }

        ArrayList<MapListener> lis = mapListeners.get(command);
        if (lis != null) {
            for (MapListener listener : lis) {
                listener.onMessage(hm);
            }
        }
    }

    private void Receive(String command, String[] params, byte[] data) {
        HashMap<String, String> hm = new HashMap<String, String>();
        if (params.length > 0) {
            String pkey = null;
            int id = 0;
            for (String pvalue : params) {
                if (id == 0) {
                    pkey = pvalue;
                    id = 1;
                }
                else if (id == 1) {
                    hm.put(pkey, pvalue);
                    id = 0;
                }
            }
        }

        for (EventListener listener : eventListeners) {
            listener.onEventWithData(command, hm, data);
        }

        // Data-carrying commands reach only binaryListeners; mapListeners for the same command are
        // not called.
        ArrayList<BinaryListener> lis = binaryListeners.get(command);
        if (lis != null) {
            for (BinaryListener listener : lis) {
                listener.handle(hm, data);
            }
        }
    }

    /**
     * Bound to the loaded native library; Initialize returns the handle the other four take.
     */
    public final native long Initialize(String name);
    public final native void Finalize(long handle);
    public final native void Send(long handle, String command);
    public final native void Send(long handle, String command, String[] params);
    public final native void Send(long handle, String command, String[] params, byte[] data);
}
