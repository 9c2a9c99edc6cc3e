/*
 * Stand-in for the game engine (libjniproxy.so), the Java face of stubs/jniproxy.c: it records
 * every message the app sends to the engine, in order, and delivers a command into a named RPC
 * channel ("Application", "View") through RPC's Receive methods, as the engine does.
 * No game logic and no replies of its own.
 */
package engine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Engine {
    public static final class Message {
        public final String channel;
        public final String command;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final byte[] data;

        Message(String channel, String command, String[] params, byte[] data) {
            this.channel = channel;
            this.command = command;
            for (int i = 0; params != null && i + 1 < params.length; i += 2)
                this.params.put(params[i], params[i + 1]);
            this.data = data;
        }

        @Override
        public String toString() {
            StringBuilder line = new StringBuilder(channel).append(' ').append(command);
            for (Map.Entry<String, String> entry : params.entrySet())
                line.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
            if (data != null)
                line.append(" <data>").append(new String(data, StandardCharsets.UTF_8));
            return line.toString();
        }
    }

    public static final List<Message> sent = Collections.synchronizedList(new ArrayList<Message>());

    private Engine() {
    }

    // called from stubs/jniproxy.c for each RPC.Send
    static void sent(String channel, String command, String[] params, byte[] data) {
        sent.add(new Message(channel, command, params, data));
    }

    /** The messages sent so far on a channel with that command, oldest first. */
    public static List<Message> sent(String channel, String command) {
        List<Message> found = new ArrayList<Message>();
        synchronized (sent) {
            for (Message message : sent)
                if (message.channel.equals(channel) && message.command.equals(command))
                    found.add(message);
        }
        return found;
    }

    /** Delivers a command with params (and data, or null) into a channel; false if no such channel is open. */
    public static boolean deliver(String channel, String command, Map<String, String> params, byte[] data) {
        String[] flattened = new String[params.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            flattened[i++] = entry.getKey();
            flattened[i++] = entry.getValue();
        }
        return deliver(channel, command, flattened, data);
    }

    public static native boolean deliver(String channel, String command, String[] params, byte[] data);
}
