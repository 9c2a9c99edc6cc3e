/*
 * Implements BillingHelper.BillingCallback with no members; the constructor argument isn't stored.
 */
package app.bridge;

public class NoOpBillingCallback implements BillingHelper.BillingCallback {
    public NoOpBillingCallback(ProductListHandler host) {
        super();
    }
}
