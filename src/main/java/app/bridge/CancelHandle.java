/*
 * Implements the request task's cancel listener, keeping the handler it serves.
 */
package app.bridge;

public class CancelHandle implements HttpRequestTask.CancelListener {
    public final HttpRequestHandler holder;

    public CancelHandle(HttpRequestHandler holder) {
        this.holder = holder;
    }
}
