/*
 * Opens the app's SQLite database through OrmLite, taking the database name and schema version
 * from the application's manifest meta-data, and hands out cached DAOs from one process-wide
 * instance. Callers use the static obtainDao or saveConfig, and both reach the lazily created
 * singleton. Singleton creation and DAO creation are serialized on the same static lock. onCreate
 * makes all entity tables, and onUpgrade drops them all and calls onCreate again, so a version
 * increase wipes stored rows rather than migrating them.
 */
package pl.quaderex.organizer.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;

import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.model.Access;
import pl.quaderex.organizer.dao.model.ActiveProduct;
import pl.quaderex.organizer.dao.model.ActiveProductPrice;
import pl.quaderex.organizer.dao.model.AdImage;
import pl.quaderex.organizer.dao.model.AppInfo;
import pl.quaderex.organizer.dao.model.Category;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.Customer;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.dao.model.OrderType;
import pl.quaderex.organizer.dao.model.OrderTypeGa;
import pl.quaderex.organizer.dao.model.PageAddresses;
import pl.quaderex.organizer.dao.model.PaymentsInfo;
import pl.quaderex.organizer.dao.model.PlayStoreProductDetails;
import pl.quaderex.organizer.dao.model.UserData;
import pl.quaderex.organizer.dao.model.WcfInfo;
import pl.quaderex.organizer.dao.model.WebGate;
import pl.quaderex.organizer.inapps.Purchase;
import pl.quaderex.organizer.utils.Logger;

public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DbHelper.class.getSimpleName();
    /**
     * Static, so one monitor guards both the lazy creation of the singleton in getInstance and the
     * DAO cache in getTableDao.
     */
    private static Object _lock = new Object();
    /**
     * DAO cache keyed by entity class. It is filled on first request, read only under _lock, and
     * entries are never removed.
     */
    private HashMap<Class, Dao> mDaoMap = new HashMap<>();

    /**
     * Keys of the application meta-data entries that supply the database file name and the schema
     * version.
     */
    private static final String DB_NAME_META = "DATABASE";
    private static final String DB_NAME_VERSION = "VERSION";

    /**
     * Name and version are read from the manifest before the superclass is built. A missing entry
     * yields a null name and a version of 0, as traced in getDbName and getDbVersion.
     */
    public DbHelper(Context context) {
        super(context, getDbName(context), null, getDbVersion(context));
    }

    /**
     * This and the following constructors pass their arguments straight to OrmLiteSqliteOpenHelper
     * and skip the manifest lookup.
     */
    public DbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public DbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, int configFileId) {
        super(context, databaseName, factory, databaseVersion, configFileId);
    }

    public DbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, File configFile) {
        super(context, databaseName, factory, databaseVersion, configFile);
    }

    public DbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, InputStream stream) {
        super(context, databaseName, factory, databaseVersion, stream);
    }


    /**
     * Reads the integer meta-data entry VERSION. Any exception, such as a missing package or a
     * null metaData bundle when the manifest declares no meta-data, is logged and leaves the value
     * at 0.
     */
    private static int getDbVersion(Context context) {
        String name = DB_NAME_VERSION;
        int value = 0;

        final PackageManager pm = context.getPackageManager();


        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is absent or holds a non-int value, so a
            // missing entry does not throw at this line.
            value = ai.metaData.getInt(name);
        } catch (Exception e) {
            Logger.d(TAG, "Couldn't find config value: " + name);
        }

        return value;
    }

    /**
     * Package-private so other classes in this package can read the configured name. It mirrors
     * getDbVersion but reads a String, giving null on any failure.
     */
    static String getDbName(Context context) {
        String name = DB_NAME_META;
        String value = null;
        final PackageManager pm = context.getPackageManager();

        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null for an absent key, so a missing entry and a failed
            // lookup both end as null.
            value = ai.metaData.getString(name);
        } catch (Exception e) {
            Logger.d(TAG, "Couldn't find config value: " + name);
        }

        return value;
    }

    /**
     * Creates every entity table. createTableIfNotExists leaves existing tables alone, so the
     * method can run again after the drops in onUpgrade. An SQLException is logged and fails
     * the open, so no version is stored for a half-made schema.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {

            TableUtils.createTableIfNotExists(connectionSource, Config.class);
            TableUtils.createTableIfNotExists(connectionSource, AppInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, PaymentsInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ActiveProduct.class);
            TableUtils.createTableIfNotExists(connectionSource, ActiveProductPrice.class);

            TableUtils.createTableIfNotExists(connectionSource, AdImage.class);

            TableUtils.createTableIfNotExists(connectionSource, News.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsResponse.class);

            TableUtils.createTableIfNotExists(connectionSource, Purchase.class);

            TableUtils.createTableIfNotExists(connectionSource, OrderType.class);
            TableUtils.createTableIfNotExists(connectionSource, OrderTypeGa.class);

            TableUtils.createTableIfNotExists(connectionSource, PlayStoreProductDetails.class);

            TableUtils.createTableIfNotExists(connectionSource, PageAddresses.class);
            TableUtils.createTableIfNotExists(connectionSource, WcfInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, UserData.class);
            TableUtils.createTableIfNotExists(connectionSource, WebGate.class);

            TableUtils.createTableIfNotExists(connectionSource, Access.class);
            TableUtils.createTableIfNotExists(connectionSource, Customer.class);
            TableUtils.createTableIfNotExists(connectionSource, Category.class);

        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignores both version numbers: every upgrade drops each table and rebuilds the schema through
     * onCreate, discarding all stored rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            // The true argument makes dropTable ignore errors, so a table missing from the old
            // schema does not abort the upgrade.
            TableUtils.dropTable(connectionSource, Config.class, true);
            TableUtils.dropTable(connectionSource, AppInfo.class, true);
            TableUtils.dropTable(connectionSource, PaymentsInfo.class, true);
            TableUtils.dropTable(connectionSource, ActiveProduct.class, true);
            TableUtils.dropTable(connectionSource, ActiveProductPrice.class, true);
            TableUtils.dropTable(connectionSource, News.class, true);
            TableUtils.dropTable(connectionSource, NewsResponse.class, true);

            TableUtils.dropTable(connectionSource, Purchase.class, true);

            TableUtils.dropTable(connectionSource, OrderType.class, true);

            TableUtils.dropTable(connectionSource, OrderTypeGa.class, true);

            TableUtils.dropTable(connectionSource, PageAddresses.class, true);
            TableUtils.dropTable(connectionSource, WcfInfo.class, true);
            TableUtils.dropTable(connectionSource, UserData.class, true);
            TableUtils.dropTable(connectionSource, WebGate.class, true);

            TableUtils.dropTable(connectionSource, Purchase.class, true);
            TableUtils.dropTable(connectionSource, Customer.class, true);
            TableUtils.dropTable(connectionSource, Access.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);


            TableUtils.dropTable(connectionSource, AdImage.class, true);

            TableUtils.dropTable(connectionSource, PlayStoreProductDetails.class, true);
            // Runs after all the drops, so createTableIfNotExists finds no old table and builds
            // each one from the current entity definitions.
            onCreate(database,connectionSource);

        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
            // The callback signature cannot throw SQLException, so the failure is wrapped, which
            // makes the database open fail.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a raw Dao, which callers cast to the typed Dao they need, as saveConfig does. The
     * first call also builds the singleton helper.
     */
    public static Dao obtainDao(Class entityClass) throws SQLException {
        return obtain().getTableDao(entityClass);
    }

    /**
     * The check and the put run together under _lock, so two threads asking for the same class get
     * one shared DAO instance.
     */
    private Dao getTableDao(Class pClass) throws SQLException {
        synchronized (_lock) {
            if (mDaoMap.get(pClass) == null) {
                mDaoMap.put(pClass, getDao(pClass));
            }
            return mDaoMap.get(pClass);
        }
    }

    private static DbHelper obtain() {
        return getInstance();
    }

    /**
     * Created on first use by getInstance and kept afterwards; nothing here closes or resets it.
     */
    private static DbHelper sInstance;

    /**
     * Lazy creation under _lock ensures a single helper even when several threads call obtainDao
     * at once.
     */
    private static DbHelper getInstance() {
        synchronized (_lock) {
            if (sInstance == null) {
                sInstance = new DbHelper(OrganizerApp.getInstance());
            }
            return sInstance;
        }
    }

    /**
     * Replaces the stored configuration with pCurrentConfig. For example, with ids 1, 2 and 3
     * stored and id 2 being saved, rows 1 and 3 are deleted and row 2 is updated.
     */
    public static void saveConfig(Config pCurrentConfig) throws SQLException {

        final Dao<Config, Long> dao = obtainDao(Config.class);

        // keep only the config being saved
        if (pCurrentConfig.getId() != null) {
            final DeleteBuilder<Config, Long> deleteBuilder = dao.deleteBuilder();
            // ne builds WHERE id <> ?, which matches every row except the one being saved. The
            // string "id" must match the Config column name.
            deleteBuilder.where().ne("id", pCurrentConfig.getId());
            dao.delete(deleteBuilder.prepare());
        }
        // Runs after the delete, so the saved row is not removed by the filter. A null id skips
        // the delete, and this call then inserts a new row beside any existing ones.
        dao.createOrUpdate(pCurrentConfig);

    }
}
