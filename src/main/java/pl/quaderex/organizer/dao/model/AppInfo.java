/*
 * App-level block of the config whose JSON key buy carries the PaymentsInfo, which is stored as a
 * linked row.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "APP_INFO")
public class AppInfo implements IEntity {

    @DatabaseField(generatedId = true)
    private Long id;

    @Expose
    @SerializedName("buy")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private PaymentsInfo paymentsInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        id = pId;
    }

    public PaymentsInfo getPaymentsInfo() {
        return paymentsInfo;
    }

    public void setPaymentsInfo(PaymentsInfo paymentsInfo) {
        this.paymentsInfo = paymentsInfo;
    }

    /**
     * Delegates to PaymentsInfo so its nested rows are prepared first; paymentsInfo must not be
     * null when this runs.
     */
    @Override
    public void prepareSave() {
        paymentsInfo.prepareSave();
    }
}
