/*
 * Stand-in for SmartBeat's crash-reporting SDK (its obfuscated class com.smrtbeat.f0), with only the
 * members the app calls. It reports nowhere: it keeps the extra data set, so that it can be read back.
 */
package com.smrtbeat;

import java.util.HashMap;
import java.util.Map;

public class f0 {
    public static final Map<String, String> extraData = new HashMap<String, String>();

    // called once at start; the stand-in has nothing to do there
    public static void a() {
    }

    public static void a(String key, String value) {
        extraData.put(key, value);
    }
}
