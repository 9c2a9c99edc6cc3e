/*
 * Holds one shared LogSink in a public static field that starts as null.
 */
package app.logging;

public class AppLog {
    public static LogSink sink = null;
}
