/*
 * Stores a set of named page addresses as plain string columns in PAGE_ADDRESSES, one column for
 * each JSON key: resources, orders history, user registration, password reminder, login and
 * account. Gson fills the fields from JSON and OrmLite persists them. The row gets a generated id,
 * and WcfInfo refers to it through a foreign column. prepareSave does no work before saving.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PAGE_ADDRESSES")
public class PageAddresses implements IEntity {
    @Expose
    @SerializedName("resources")
    @DatabaseField
    private String resources;
    @Expose
    @SerializedName("orders_history")
    @DatabaseField
    private String ordersHistory;
    @Expose
    @SerializedName("register_user")
    @DatabaseField
    private String registerUser;
    @Expose
    @SerializedName("remember_password")
    @DatabaseField
    private String rememberPassword;
    @Expose
    @SerializedName("login")
    @DatabaseField
    private String login;
    @Expose
    @SerializedName("account")
    @DatabaseField
    private String account;
    /**
     * The database assigns this key when the row is inserted, so it stays null on objects built
     * only from JSON.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public String getOrdersHistory() {
        return ordersHistory;
    }

    public void setOrdersHistory(String ordersHistory) {
        this.ordersHistory = ordersHistory;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

    public String getRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(String rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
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
