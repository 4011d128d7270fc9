/*
 * Account details (login, display name and email) read from JSON and stored in CUSTOMER, keyed by
 * the account id that the JSON supplies.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CUSTOMER")
public class Customer implements IEntity{

    /**
     * The primary key comes from the JSON account_id and not from the database, so it must be set
     * before the row is created; two objects with the same id refer to the same row.
     */
    @DatabaseField(id = true)
    @Expose
    @SerializedName("account_id")
    private Long AccountId;

    @Expose
    @SerializedName("login")
    @DatabaseField
    private String Login;

    @Expose
    @SerializedName("display_name")
    @DatabaseField
    private String displayName;

    @Expose
    @SerializedName("email")
    @DatabaseField
    private String email;

    public Long getAccountId() {
        return AccountId;
    }

    public void setAccountId(Long accountId) {
        AccountId = accountId;
    }

    public String getLogin() {
        return Login;
    }

    public void setLogin(String login) {
        Login = login;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String pDisplayName) {
        displayName = pDisplayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String pEmail) {
        email = pEmail;
    }

    /**
     * There are no linked rows, so nothing needs preparing before a save.
     */
    @Override
    public void prepareSave() {

    }
}
