/*
 * Holds the shared columns for product details (sku, title, price) but has no table of its own.
 * Subclasses annotated with @DatabaseTable store these fields. prepareSave does no work.
 */
package pl.quaderex.organizer.dao.model;

import com.j256.ormlite.field.DatabaseField;

public class ProductDetails implements IEntity {
    /**
     * The sku is the caller-supplied primary key, so saving another product with the same sku
     * through createOrUpdate replaces the earlier row.
     */
    @DatabaseField(id = true)
    protected String sku;
    @DatabaseField
    protected String title;
    @DatabaseField
    protected String price;

    public String getSku() {
        return sku;
    }

    public void setSku(String pSku) {
        sku = pSku;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String pTitle) {
        title = pTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String pPrice) {
        price = pPrice;
    }

    @Override
    public void prepareSave() {

    }
}
