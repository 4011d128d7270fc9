/*
 * Holds the app configuration: app and payment info, the search sort orders and the news
 * categories, with a built-in DEFAULT used when nothing is stored. getCurrentConfig loads and
 * caches the first stored CONFIG row and falls back to DEFAULT. setCurrentConfig replaces the
 * cache and, unless the id is -1, saves the config with its children. prepareSave writes the app
 * info, sort orders and categories and points each child back at this config, and setCurrentConfig
 * runs it before DbHelper.saveConfig.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.Logger;

@DatabaseTable(tableName = "CONFIG")
public class Config implements IEntity {

    /**
     * Process-wide cache shared by getCurrentConfig and setCurrentConfig; once it is set, it is
     * reused and the database is not read again.
     */
    private static Config sCurrentConfig;
    /**
     * Built in memory; its id is set to -1 below, which setCurrentConfig checks in order to skip
     * saving it.
     */
    private static final Config DEFAULT = new Config();

    @DatabaseField(generatedId = true)
    private Long id;

    @Expose
    @SerializedName("app")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private AppInfo mAppInfo;

    /**
     * ORMLite fills this from OrderType rows whose config link points at this row.
     */
    @Expose
    @SerializedName("search_order")
    @ForeignCollectionField
    private Collection<OrderType> searchOrder;

    @ForeignCollectionField
    @Expose
    @SerializedName("categories")
    public Collection<Category> categories;

    static {
        // Runs after DEFAULT is constructed, because that field initializer comes earlier in the
        // class.
        DEFAULT.setId(-1L);
        {
            Collection<OrderType> types = new ArrayList<>();
            {
                OrderType type = new OrderType();
                // Only the first sort order is marked selected here; the second is left unmarked.
                type.setSelected(true);
                type.setSymbol("r");
                OrderTypeGa ga = new OrderTypeGa();
                ga.setAction(AnalyticsHandler.ACTION_ACCURACY);
                type.setGa(ga);
                type.setTitle("Trafność");
                types.add(type);
            }
            {
                OrderType type = new OrderType();
                type.setSymbol("dw");
                type.setTitle("Data wydania");
                OrderTypeGa ga = new OrderTypeGa();
                ga.setAction(AnalyticsHandler.ACTION_RELEASE_DATE);
                type.setGa(ga);
                types.add(type);
            }
            DEFAULT.setSearchOrder(types);

            Category category;
            Collection<Category> categories = new ArrayList<>();
            category = new Category();
            category.apiId = "01";
            category.setName("Podatki");
            // Each default category is flagged isResource, with a bundled drawable in iconRes and
            // an empty icon string.
            category.isResource = true;
            category.setColor("#f29400");
            category.icon = "";
            category.iconRes = R.drawable.ic_podatki;
            categories.add(category);

            category = new Category();
            category.apiId = "02";
            category.setName("Kadry i płace");
            category.setColor("#41a62a");
            category.isResource = true;
            category.iconRes = R.drawable.ic_praca_kadry;
            category.icon = "";
            categories.add(category);

            category = new Category();
            category.apiId = "03";
            category.setColor("#009ee0");
            category.setName("Obrót gospodarczy");
            category.isResource = true;
            category.iconRes = R.drawable.ic_obrot_gospodarczy;
            category.icon = "";
            categories.add(category);

            category = new Category();
            category.apiId = "04";
            category.setName("Rachunkowość firm");
            category.setColor("#e2001a");
            category.isResource = true;
            category.iconRes = R.drawable.ic_rachunkowosc_firm;
            category.icon = "";
            categories.add(category);

            category = new Category();
            category.apiId = "05";
            category.setName("Ubezpieczenia");
            category.setColor("#cc6600");
            category.isResource = true;
            category.iconRes = R.drawable.ic_ubezpieczenia;
            category.icon = "";
            categories.add(category);

            DEFAULT.categories = categories;
        }
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(AppInfo pAppInfo) {
        mAppInfo = pAppInfo;
    }

    public static Config getDefault() {
        return DEFAULT;
    }

    public static Config getCurrentConfig() {
        if (null == sCurrentConfig) {
            try {
                Dao<Config, Long> dao = DbHelper.obtainDao(Config.class);
                List<Config> configs = dao.queryForAll();
                // More than one stored row is possible; only the first row returned is used.
                if (configs.size() > 0) {
                    sCurrentConfig = configs.get(0);
                    return sCurrentConfig;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Reached when the table is empty or the query fails, so DEFAULT becomes the cached
            // config and later calls return it without querying again.
            sCurrentConfig = getDefault();
        }
        return sCurrentConfig;
    }

    public static void setCurrentConfig(Config pConfig) {
        if (pConfig != null) {
            sCurrentConfig = pConfig;
            try {
                // A config whose id is still null is saved too; saveConfig creates its row.
                if (!Long.valueOf(-1L).equals(sCurrentConfig.getId())) {
                    sCurrentConfig.prepareSave();
                    DbHelper.saveConfig(sCurrentConfig);
                }
            } catch (SQLException e) {
                Logger.e("Config", e.getMessage(), e);
            }
        }
        // Covers a null argument with nothing cached: the stored config is then loaded, or the
        // default is used.
        if (sCurrentConfig == null) {
            sCurrentConfig = getCurrentConfig();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        id = pId;
    }

    public Collection<OrderType> getSearchOrder() {
        return searchOrder;
    }

    public void setSearchOrder(Collection<OrderType> pSearchOrder) {
        searchOrder = pSearchOrder;
    }

    @Override
    public void prepareSave() {
        // mAppInfo and searchOrder must be non-null here; only categories is checked for null.
        mAppInfo.prepareSave();
        try {
            Dao<OrderType, Long> orderTypeDao = DbHelper.obtainDao(OrderType.class);
            for (OrderType type : searchOrder) {
                type.prepareSave();
                // Each child is pointed at this config before its own createOrUpdate, so the
                // written row carries the link.
                type.config = this;
                orderTypeDao.createOrUpdate(type);
            }
            Dao<Category, Long> categoryDao = DbHelper.obtainDao(Category.class);
            if (null != categories)
                for (Category category : categories) {
                    category.prepareSave();
                    category.config = this;
                    categoryDao.createOrUpdate(category);
                }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static Collection<Category> getCategories() {
        Config current = getCurrentConfig();
        // For example, a stored config whose categories collection is empty still yields the five
        // built-in categories.
        return current.categories == null || current.categories.isEmpty() ? DEFAULT.categories : current.categories;
    }
}
