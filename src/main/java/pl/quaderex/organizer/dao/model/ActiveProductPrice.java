/*
 * Pair of per-platform price strings, read from the JSON keys ios and android and stored as its
 * own ACTIVE_PRODUCT_PRICE row.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ACTIVE_PRODUCT_PRICE")
public class ActiveProductPrice implements IEntity {

    @DatabaseField(generatedId = true)
    Long id;

    @Expose
    @SerializedName("ios")
    @DatabaseField
    private String ios;

    @Expose
    @SerializedName("android")
    @DatabaseField
    private String android;

    /**
     * Back-reference to the owning product; ActiveProduct.prepareSave fills it in just before this
     * row is written.
     */
    @DatabaseField(foreign = true)
    public ActiveProduct product;

    public String getIos() {
        return ios;
    }

    public void setIos(String pIos) {
        ios = pIos;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String pAndroid) {
        android = pAndroid;
    }

    @Override
    public void prepareSave() {

    }
}
