/*
 * Manages the signed-in user, the related customer and access rows, and the in-app purchase
 * records in the local database, and derives login and entitlement checks from them. saveUser
 * either updates the row for a known login or clears the user, customer and access tables before
 * creating it, then posts an AuthorityChangedEvent on the default EventBus. logout clears the same
 * tables and posts the event as sticky. The current user is the first stored UserData row, and the
 * token helpers read or rewrite it through saveUser. Entitlement comes from purchases in state 0,
 * while hasApiAccess looks for Access rows whose end time is still ahead.
 */
package pl.quaderex.organizer.dao.auth;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.model.Access;
import pl.quaderex.organizer.dao.model.Customer;
import pl.quaderex.organizer.dao.model.UserData;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.events.AuthorityChangedEvent;
import pl.quaderex.organizer.inapps.Purchase;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.Logger;

public class AuthManager {

    private static final String TAG = AuthManager.class.getSimpleName();

    /**
     * Wraps the three values in a new UserData and stores it through saveUser(UserData).
     */
    public static void saveUser(String login, String token, String password) {
        UserData pData = new UserData(login, token, password);
        saveUser(pData);
    }

    public static void saveUser(UserData pData) {
        try {
            Dao<UserData, String> userDao = DbHelper.obtainDao(UserData.class);
            // The login is recorded in application settings before the table is touched, so it is
            // kept even if the database calls below fail.
            ApplicationSettings.getInstance(OrganizerApp.getInstance())
                               .lastLogin(pData.getLogin());
            // A known login is updated in place; a new login first clears the user, customer and
            // access tables, so switching users leaves a single user row.
            if (find(userDao, pData.getLogin())) {
                update(userDao, pData);
            } else {
                removeAndCreate(userDao, pData);
            }
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        // Posted even when the save failed, since the catch above only logs; this event is not
        // sticky, unlike the one in logout.
        EventBus.getDefault().post(new AuthorityChangedEvent());
    }

    private static void removeAndCreate(Dao<UserData, String> pUserDao, UserData pData) throws SQLException {
        innerLogout();
        pUserDao.createOrUpdate(pData);
    }

    private static void update(Dao<UserData, String> pUserDao, UserData pData) throws SQLException {
        pUserDao.update(pData);
    }

    /**
     * Walks every stored purchase through the DAO iterator and keeps those in purchase state 0; on
     * a database error it returns whatever was collected up to that point.
     */
    public static List<Purchase> activePurchases() {
        List<Purchase> list = new ArrayList<Purchase>();
        try {
            Dao<Purchase, String> dao = DbHelper.obtainDao(Purchase.class);
            List<Purchase> temp = new ArrayList<Purchase>();
            temp.addAll(dao.queryForAll());
            Iterator<Purchase> iterator = dao.iterator();
            while (iterator.hasNext()) {
                Purchase p = iterator.next();
                if (p.getPurchaseState() == 0) {
                    list.add(p);
                }
            }
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return list;
    }

    public static List<String> activeSkus() {
        return activeSkusFrom(activePurchases());
    }

    /**
     * Repeats the state 0 filter, so it also works on lists not produced by activePurchases, and
     * collects each matching SKU in iteration order.
     */
    private static List<String> activeSkusFrom(List<Purchase> purchases) {
        List<String> skus = new ArrayList<String>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == 0) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }

    private static boolean find(Dao<UserData, String> pUserDao, String pLogin) throws SQLException {
        // UserData is keyed by login, so queryForId tells whether this login is already stored.
        UserData result = pUserDao.queryForId(pLogin);
        return result != null;
    }

    /**
     * The first row from queryForAll counts as the current user; any Exception is caught, so a
     * read error looks the same as being logged out.
     */
    public static UserData getCurrentUser() {
        UserData pData = null;
        try {
            List<UserData> list = DbHelper.obtainDao(UserData.class)
                    .queryForAll();

            if (list != null && list.size() > 0) {
                pData = list.get(0);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return pData;
    }

    public static void logout() {
        innerLogout();
        // Sticky posting lets subscribers that register later still receive this change.
        EventBus.getDefault().postSticky(new AuthorityChangedEvent());
    }

    /**
     * Each table is cleared in its own try block, so a failure on one does not stop the other two
     * from being cleared.
     */
    private static void innerLogout() {
        try {
            Dao<UserData, String> userDao = DbHelper.obtainDao(UserData.class);
            userDao.deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        try {
            Dao<Customer, Integer> customerDao = DbHelper.obtainDao(Customer.class);
            customerDao.deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        try {
            Dao<Access, Integer> accessDao = DbHelper.obtainDao(Access.class);
            accessDao.deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    public static boolean isLogged() {
        return getCurrentUser() != null;
    }

    /**
     * Gives true whenever no active SKU exists, whether or not a user is stored.
     */
    public static Boolean shouldCheckAccess() {
        UserData uData = getCurrentUser();
        if (uData != null) {
            return !hasAccess();
        } else {
            return !hasAccess();
        }
    }

    private static boolean hasAccess(String... accessIdentifiers) {
        // Access here means at least one SKU from a purchase in state 0.
        return !activeSkus().isEmpty();
    }

    public static String getCurrentUserToken() {
        UserData data = getCurrentUser();
        if (data != null) {
            return data.getToken();
        }
        return null;
    }

    /**
     * Rewrites the stored user with the new token through saveUser, which finds the login, updates
     * the row and posts an AuthorityChangedEvent; does nothing when no user is stored.
     */
    public static void updateCurrentUserToken(String pToken) {
        UserData data = getCurrentUser();
        if (data != null) {
            saveUser(data.getLogin(), pToken, data.getPassword());
        }
    }

    /**
     * Returns the email of the first customer row, or null when none is stored or the query fails.
     */
    public static String getCurrentCustomerEmail() {
        try {
            Dao<Customer, Integer> customerDao = DbHelper.obtainDao(Customer.class);
            Customer customer = customerDao.queryBuilder().queryForFirst();
            if (customer != null) {
                return customer.getEmail();
            }
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    public static boolean forceAdsHide(){
        // True for a user with any active SKU, or whenever a user row is stored.
        return !activeSkus().isEmpty() || isLogged();
    }

    public static boolean hasApiAccess() {
        try {
            QueryBuilder<Access, Integer> query = DbHelper.obtainDao(Access.class).queryBuilder();
            // The to column is compared with the current time in seconds; for example,
            // 1,700,000,000,500 ms becomes 1,700,000,000, and a row counts only while its to value
            // is greater.
            Access first = query.where().gt("to", System.currentTimeMillis()/1000).queryForFirst();
            if (first != null) {
                return true;
            }
        } catch (SQLException e) {
            // Errors go to standard error rather than to the Logger, and the method then returns
            // false.
            e.printStackTrace();
        }
        return false;
    }

}
