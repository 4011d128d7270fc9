// Stand-in for the Play Billing v3 sample's Inventory (the real store can't be had): the owned purchases and SKU details
// of one query; the billing stand-in always hands out an empty one.
package pl.quaderex.organizer.inapps;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>();
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>();
    }

    /**
     * Null: the query returned no details for the SKU.
     */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
