/*
 * Stores ProductDetails fields in the PLAY_STORE_PRODUCT_DETAIL table.
 */
package pl.quaderex.organizer.dao.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PLAY_STORE_PRODUCT_DETAIL")
public class PlayStoreProductDetails extends ProductDetails {
}
