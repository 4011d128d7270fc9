/*
 * Keeps the stored news list and the last news response in the ORMLite database, behind one
 * process-wide instance. Every public accessor is synchronized on that instance, so reads, the
 * merge in updateNews and the saves never interleave. updateNews can call getNewsByInforId while
 * holding the lock because Java monitors are reentrant. Each method obtains its DAO through
 * DbHelper.obtainDao on every call. It logs any SQLException rather than throwing, so callers get
 * an empty list, null or zero instead of an error. The news response is kept as a single row under
 * id 1.
 */
package pl.quaderex.organizer.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.utils.Logger;

public class DatabaseHandler {

    private static final String TAG = DatabaseHandler.class.getSimpleName();
    /**
     * Created lazily by getInstance; stays null until the first call.
     */
    private static DatabaseHandler mInstance = null;

    /**
     * Creation runs inside a lock on the class object, so two threads racing on the first call
     * still end up sharing one instance.
     */
    public static DatabaseHandler getInstance() {
        synchronized (DatabaseHandler.class) {
            if (mInstance == null) {
                mInstance = new DatabaseHandler();
            }
        }
        return mInstance;
    }

    private DatabaseHandler() {

    }

    /**
     * Returns every stored row; if the query fails, the empty list created first is returned
     * instead.
     */
    public synchronized List<News> getNews() {
        List<News> newsList = new ArrayList<News>();
        try {
            Dao<News, String> newsDao = DbHelper.obtainDao(News.class);
            newsList = newsDao.queryForAll();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return newsList;
    }

    /**
     * Finds the first row whose inforid column equals the argument; a null id, a failed query or
     * no match all give null.
     */
    public synchronized News getNewsByInforId(String inforid) {
        News news = null;
        if (inforid != null) {
            List<News> newsList = null;
            try {
                Dao<News, String> newsDao = DbHelper.obtainDao(News.class);
                newsList = newsDao.queryForEq("inforid", inforid);
            } catch (SQLException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
            if (newsList != null && newsList.size() > 0) {
                news = newsList.get(0);
            }
        }
        return news;
    }

    /**
     * Same lookup as getNewsByInforId but on the newsId column, with the Long passed to queryForEq
     * as it is.
     */
    public synchronized News getNewsByNewsId(Long newsId) {
        News news = null;
        if (newsId != null) {
            List<News> newsList = null;
            try {
                Dao<News, String> newsDao = DbHelper.obtainDao(News.class);
                newsList = newsDao.queryForEq("newsId", newsId);
            } catch (SQLException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
            if (newsList != null && newsList.size() > 0) {
                news = newsList.get(0);
            }
        }
        return news;
    }

    /**
     * Replaces the whole news table with the given collection while keeping each item's read flag;
     * a null or empty collection leaves the table untouched.
     */
    public synchronized void updateNews(Collection<News> newsList) {
        if (newsList != null && !newsList.isEmpty()) {
            // MERGE WITH EXISTING DATA
            for (News news : newsList) {
                if (news.getInforid() != null) {
                    // For each incoming item whose inforid is already stored, copies the stored
                    // read flag onto it before the table is cleared; without this step every item
                    // would come back with whatever flag the incoming object carries.
                    if (getNewsByInforId(news.getInforid()) != null) {
                        try {
                            news.setReaded(getNewsByInforId(news.getInforid()).isReaded());
                        } catch (Exception ex) {
                            Logger.e(TAG, ex.getMessage(), ex);
                        }
                    }
                }
            }
            // SAVE TO DB
            try {
                Dao<News, String> newsDao = DbHelper.obtainDao(News.class);
                DeleteBuilder<News, String> deleteBuilder = newsDao.deleteBuilder();
                // Deleting all rows first drops stored items that are absent from the new
                // collection; for example, stored A,B and incoming B,C leaves B (with its old read
                // flag) and C.
                deleteBuilder.delete();

                for (News news : newsList) {
                    // Rows are written one at a time after the delete, so an SQLException partway
                    // through leaves only the items written before it.
                    newsDao.createOrUpdate(news);
                }
            } catch (SQLException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Counts rows whose readed column is false by loading them and taking the list size; a failed
     * query counts as 0.
     */
    public synchronized int getUnreadNewsCount() {
        int counter = 0;
        List<News> newsList = null;
        try {
            Dao<News, String> newsDao = DbHelper.obtainDao(News.class);
            newsList = newsDao.queryForEq("readed", false);
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        if (newsList != null && newsList.size() > 0) {
            counter = newsList.size();
        }
        return counter;
    }

    public synchronized void saveNewsResponse(NewsResponse newsResponse) {
        if (newsResponse != null) {
            // Forcing the id to 1 makes createOrUpdate overwrite the single stored response
            // instead of adding a row; this also changes the caller's object.
            newsResponse.setId(1L);
            try {
                Dao<NewsResponse, Long> newsResponseDao = DbHelper.obtainDao(NewsResponse.class);
                newsResponseDao.createOrUpdate(newsResponse);
            } catch (SQLException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Reads back the row saved under id 1; returns null if nothing was saved yet or the query
     * fails.
     */
    public synchronized NewsResponse getNewsListResponse() {
        NewsResponse newsResponse = null;
        try {
            Dao<NewsResponse, Long> newsResponseDao = DbHelper.obtainDao(NewsResponse.class);
            newsResponse = newsResponseDao.queryForId(1L);
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return newsResponse;
    }

}
