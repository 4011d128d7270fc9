/*
 * ORMLite row and Gson-mapped value for a time window, read from the JSON keys to_timestamp and
 * from_timestamp. It has no linked rows, so prepareSave has nothing to do.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ACCESS")
public class Access implements IEntity {

    /**
     * ORMLite assigns this on insert, so it stays null until the row is first created.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Boxed Integer, so a key missing from the JSON stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("to_timestamp")
    @DatabaseField
    private Integer to;

    @Expose
    @SerializedName("from_timestamp")
    @DatabaseField
    private Integer from;

    public Integer getTo() {
        return to;
    }

    public void setTo(Integer pTo) {
        to = pTo;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer pFrom) {
        from = pFrom;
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
