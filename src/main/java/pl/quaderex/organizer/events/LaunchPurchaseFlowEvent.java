/*
 * Carries one immutable sku string, given at construction and read through getSku.
 */
package pl.quaderex.organizer.events;

public class LaunchPurchaseFlowEvent {

    private final String sku;

    public LaunchPurchaseFlowEvent(String skuId) {
        this.sku = skuId;
    }

    public String getSku() {
        return sku;
    }
}
