/*
 * Keeps one user's login, token and password as a row in USER_DATA, keyed by the login. The full
 * constructor fills all three fields, and the empty constructor is what OrmLite uses when it
 * builds objects from query results. prepareSave does no work.
 */
package pl.quaderex.organizer.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "USER_DATA")
public class UserData implements IEntity {
    /**
     * The login is the primary key, so each login maps to a single row.
     */
    @DatabaseField(id = true, unique = true)
    private String login;
    @DatabaseField
    private String token;
    /**
     * The password is stored in a column named "pwd" rather than one named after the field.
     */
    @DatabaseField(columnName = "pwd")
    private String password;

    public UserData(String pLogin, String pToken, String pPassword) {
        this();
        login = pLogin;
        token = pToken;
        password = pPassword;
    }

    public UserData() {
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String pLogin) {
        login = pLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String pToken) {
        token = pToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String pPassword) {
        password = pPassword;
    }

    @Override
    public void prepareSave() {

    }
}
