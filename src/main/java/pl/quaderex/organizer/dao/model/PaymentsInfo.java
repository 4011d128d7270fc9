/*
 * Stores an info URL in PAYMENTS_INFO together with a foreign collection of ActiveProduct rows
 * that Gson reads from "active_products". Before this object is saved, prepareSave goes through
 * the products, links each one back to this object and writes it through the ActiveProduct DAO.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Collection;

import pl.quaderex.organizer.db.DbHelper;

@DatabaseTable(tableName = "PAYMENTS_INFO")
public class PaymentsInfo implements IEntity {
    @DatabaseField(generatedId = true)
    private Long id;
    @Expose
    @SerializedName("info_url")
    @DatabaseField
    private String infoUrl;
    @Expose
    @SerializedName("active_products")
    @ForeignCollectionField
    private Collection<ActiveProduct> activeProducts;

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public Collection<ActiveProduct> getActiveProducts() {
        return activeProducts;
    }

    public void setActiveProducts(Collection<ActiveProduct> activeProducts) {
        this.activeProducts = activeProducts;
    }

    @Override
    public void prepareSave() {
        // activeProducts must not be null here, because the loop iterates over it directly.
        try {
            Dao dao = DbHelper.obtainDao(ActiveProduct.class);
            for (ActiveProduct product : activeProducts) {
                product.prepareSave();
                // Setting the back-reference fills the product's foreign column, which is how the
                // foreign collection finds the product when this object is loaded later.
                product.info = this;
                // createOrUpdate inserts a new product or overwrites the existing row with the
                // same id.
                dao.createOrUpdate(product);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
