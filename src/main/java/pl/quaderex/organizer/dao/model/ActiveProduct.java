/*
 * Purchasable product parsed from JSON and stored in ACTIVE_PRODUCT, with its platform prices kept
 * in a separate ActiveProductPrice row. Before the product is saved, prepareSave points the price
 * back at this product and writes the price row itself.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import pl.quaderex.organizer.db.DbHelper;

@DatabaseTable(tableName = "ACTIVE_PRODUCT")
public class ActiveProduct implements IEntity {

    /**
     * The primary key is taken from the JSON id rather than generated, so it is known before the
     * row is written.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    private String id;

    @Expose
    @SerializedName("title")
    @DatabaseField
    private String title;

    @Expose
    @SerializedName("price")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ActiveProductPrice price;

    @Expose
    @SerializedName("duration")
    @DatabaseField
    public int duration;

    @DatabaseField(foreign = true)
    public PaymentsInfo info;

    public String getId() {
        return id;
    }

    public void setId(String pId) {
        id = pId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String pTitle) {
        title = pTitle;
    }

    public ActiveProductPrice getPrice() {
        return price;
    }

    public void setPrice(ActiveProductPrice pPrice) {
        price = pPrice;
    }

    /**
     * Shortcut to the Android price string; price must be set before this is called.
     */
    public String price() {
        return price.getAndroid();
    }

    @Override
    public void prepareSave() {
        price.prepareSave();
        // Because the id is an assigned String, this back-reference already holds a usable key
        // before the product row exists.
        price.product = this;
        try {
            DbHelper.obtainDao(ActiveProductPrice.class).createOrUpdate(price);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
