/*
 * Maps the "action" value from JSON to a row in ORDER_TYPE_GA, which points to its owning
 * OrderType through a foreign column and has a generated id.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ORDER_TYPE_GA")
public class OrderTypeGa implements IEntity {

    /**
     * Only the OrderType's id is stored in this column, and no accessor is provided for it.
     */
    @DatabaseField(foreign = true)
    private OrderType orderType;

    @Expose
    @SerializedName("action")
    @DatabaseField
    private String action;
    @DatabaseField(generatedId = true)
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        id = pId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String pAction) {
        action = pAction;
    }

    @Override
    public void prepareSave() {

    }
}
