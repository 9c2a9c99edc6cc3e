/*
 * Stand-in for SmartBeat's crash-reporting SDK (its obfuscated class com.smrtbeat.j), with only the
 * fields the app uses. It reports nowhere.
 */
package com.smrtbeat;

public class j {
    // reporting is disabled
    public static boolean e0;
    // the user id
    public static String M;
}
