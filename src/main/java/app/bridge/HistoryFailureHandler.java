/*
 * Billing callback built with a StoreHistoryHandler; it declares no fields or methods of its own.
 */
package app.bridge;

public class HistoryFailureHandler implements BillingHelper.BillingCallback {
    public HistoryFailureHandler(StoreHistoryHandler handler) {
    }
}
