/*
 * An ORMLite entity for an ad image. Gson fills src from JSON, and the database row gets a
 * generated id.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A news item's "ad_img". A non-empty src makes the item an ad row.
 */
@DatabaseTable(tableName = "AD_IMAGE")
public class AdImage implements IEntity {

    @DatabaseField(generatedId = true)
    private Long id;

    @Expose
    @SerializedName("src")
    @DatabaseField
    private String src;

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        id = pId;
    }

    public String getSrc() {
        return src;
    }

    /**
     * Empty because the entity has no foreign fields, so there is nothing to set before a save.
     */
    @Override
    public void prepareSave() {

    }
}
