// Stand-in for the Play Billing v3 sample's Inventory (the real store can't be had): the owned purchases and SKU details
// of one query; the billing stand-in always hands out an empty one.
package pl.quaderex.organizer.inapps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    /**
     * Null when the query returned no details for the SKU.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
