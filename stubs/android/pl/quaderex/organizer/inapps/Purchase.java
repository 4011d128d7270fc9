// Stand-in for the Play Billing v3 sample's Purchase (the real store can't be had): one purchase as Play describes it,
// stored by the app in the PURCHASE table; the billing stand-in never hands one out.
package pl.quaderex.organizer.inapps;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The SKU is the key, so createOrUpdate keeps one row per SKU. The columns keep the field names
 * (the app queries "mSku").
 */
@DatabaseTable(tableName = "PURCHASE")
public class Purchase {

    @DatabaseField(id = true)
    private String mSku;

    @DatabaseField
    private long mPurchaseTime;

    /**
     * 0 means purchased.
     */
    @DatabaseField
    private int mPurchaseState;

    @DatabaseField
    private String mOriginalJson;

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
