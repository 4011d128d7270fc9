/*
 * Category row stored in CATEGORY and parsed from JSON, with the server id kept in apiId
 * separately from the generated primary key. A category can link to a News item and to the Config
 * that lists it.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CATEGORY")
public class Category implements IEntity {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public News news;

    public int iconRes;
    public boolean isResource = false;

    @Expose
    @SerializedName("id")
    @DatabaseField
    public String apiId;

    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    @Expose
    @SerializedName("icon_url")
    @DatabaseField
    public String icon;

    @Expose
    @SerializedName("color")
    @DatabaseField
    private String color;

    /**
     * Config.prepareSave sets this before each category row is written, linking the row to that
     * config.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Config config;

    public String getColor() {
        return color;
    }

    public void setColor(String pColor) {
        color = pColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        name = pName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        id = pId;
    }

    @Override
    public void prepareSave() {

    }
}
