/*
 * Carries one public listener field of type Object that starts as null.
 */
package app.logging;

public class LogSink {
    public Object listener = null;
}
