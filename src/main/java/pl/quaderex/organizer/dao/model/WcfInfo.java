/*
 * Holds session settings read from JSON (service id, session time limit, the name of the temporary
 * token variable) and stores them in WCF_INFO with a generated id. The nested page addresses
 * object goes into its own PAGE_ADDRESSES row, linked through a foreign column. prepareSave does
 * no work.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "WCF_INFO")
public class WcfInfo implements IEntity {
    @Expose
    @SerializedName("service_id")
    @DatabaseField
    private String serviceId;
    @Expose
    @SerializedName("limit_time_for_session")
    @DatabaseField
    private Integer limitTimeForSession;
    @Expose
    @SerializedName("temp_token_varname")
    @DatabaseField
    private String tempTokenVarname;
    /**
     * foreignAutoCreate inserts the PageAddresses row when this row is created. foreignAutoRefresh
     * is not set, so after a query this object has only its id filled in until it is refreshed.
     */
    @Expose
    @SerializedName("page_addresses")
    @DatabaseField(foreign = true, foreignAutoCreate = true)
    private PageAddresses pageAddresses;
    /**
     * The database assigns this key on insert.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getLimitTimeForSession() {
        return limitTimeForSession;
    }

    public void setLimitTimeForSession(Integer limitTimeForSession) {
        this.limitTimeForSession = limitTimeForSession;
    }

    public String getTempTokenVarname() {
        return tempTokenVarname;
    }

    public void setTempTokenVarname(String tempTokenVarname) {
        this.tempTokenVarname = tempTokenVarname;
    }

    public PageAddresses getPageAddresses() {
        return pageAddresses;
    }

    public void setPageAddresses(PageAddresses pageAddresses) {
        this.pageAddresses = pageAddresses;
    }

    @Override
    public void prepareSave() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        id = pId;
    }
}
