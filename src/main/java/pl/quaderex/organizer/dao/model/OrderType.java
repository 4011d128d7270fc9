/*
 * One sort option that is both a Gson model and an ORMLite row. Title, symbol, the selected flag
 * and ga come from JSON, while id and config exist only in the database. Loading a row also
 * refreshes config and ga.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One search sort order from the config's "search_order" list. The symbol is sent as the search's
 * order parameter.
 */
@DatabaseTable(tableName = "ORDER_TYPE")
public class OrderType implements IEntity {

    public static final String TAG = OrderType.class.getSimpleName();

    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Back-reference set by Config.prepareSave before each order type is written.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Config config;

    @Expose
    @SerializedName("title")
    @DatabaseField
    private String title;

    @Expose
    @SerializedName("symbol")
    @DatabaseField
    private String symbol;

    /**
     * Defaults to false when the JSON leaves it out.
     */
    @Expose
    @SerializedName("selected")
    @DatabaseField
    private boolean selected;

    /**
     * If the nested OrderTypeGa has no id yet when this row is created, foreignAutoCreate stores
     * it first. foreignAutoRefresh loads it back together with the row.
     */
    @Expose
    @SerializedName("ga")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private OrderTypeGa ga;

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        id = pId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String pTitle) {
        title = pTitle;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String pSymbol) {
        symbol = pSymbol;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean pSelected) {
        selected = pSelected;
    }

    public OrderTypeGa getGa() {
        return ga;
    }

    public void setGa(OrderTypeGa pGa) {
        ga = pGa;
    }

    /**
     * Empty because ORMLite creates ga through foreignAutoCreate and the owning Config sets
     * config.
     */
    @Override
    public void prepareSave() {

    }
}
