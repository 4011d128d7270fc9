package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The search reply's "gate2web": an HTTP header (key, value) sent with web page loads when no
 * access check is needed (ApiUtils.getWebGateHeaders).
 */
@DatabaseTable(tableName = "WEB_GATE")
public class WebGate implements IEntity {

    @DatabaseField(generatedId = true)
    private Integer id;

    @Expose
    @SerializedName("key")
    @DatabaseField
    private String key;

    @Expose
    @SerializedName("value")
    @DatabaseField
    private String value;

    public Integer getId() {
        return id;
    }

    public void setId(Integer pId) {
        id = pId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void prepareSave() {

    }
}
