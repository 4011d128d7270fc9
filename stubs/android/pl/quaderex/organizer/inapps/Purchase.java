// Stand-in for the Play Billing v3 sample's Purchase (the real store can't be had): one purchase as Play describes it,
// stored by the app in the PURCHASE table; the billing stand-in never hands one out.
package pl.quaderex.organizer.inapps;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SKU is the key, so createOrUpdate keeps one row per SKU. The columns keep the field names
 * (the app queries "mSku").
 */
@DatabaseTable(tableName = "PURCHASE")
public class Purchase {

    @DatabaseField
    private String mItemType;

    @DatabaseField
    private String mOrderId;

    @DatabaseField
    private String mPackageName;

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
    private String mDeveloperPayload;

    @DatabaseField
    private String mToken;

    @DatabaseField
    private String mOriginalJson;

    @DatabaseField
    private String mSignature;

    public Purchase() {
    }

    /**
     * Reads Play's purchase JSON; the token may come as "token" or "purchaseToken".
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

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
