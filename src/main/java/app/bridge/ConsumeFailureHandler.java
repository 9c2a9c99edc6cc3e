/*
 * Implements BillingHelper.BillingCallback; the constructor takes a ConsumeProductHandler but
 * stores nothing.
 */
package app.bridge;

public class ConsumeFailureHandler implements BillingHelper.BillingCallback {
    public ConsumeFailureHandler(ConsumeProductHandler handler) {
    }
}
