// Stand-in for the Play Billing v3 sample's SkuDetails (the real store can't be had): a product's price and title;
// the billing stand-in never builds one.
package pl.quaderex.organizer.inapps;

public class SkuDetails {

    private String mPrice;
    private String mTitle;

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }
}
