/*
 * Serves news data to the app through NewsManager, which makes the blocking HTTP calls, and
 * through the observable helper inherited from CoreApi, which wraps a Callable. getNews and config
 * also write through the database: each clears its table and saves the latest server result. When
 * the device is offline or the network call fails, getNews falls back to the cached response. The
 * other methods pass the server result straight through without caching it. One NewsManager is
 * created per NewsApi instance and is used for every call.
 */
package pl.quaderex.organizer.dao.news;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.Callable;

import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.CoreApi;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.utils.Links;
import pl.quaderex.organizer.utils.Logger;

import retrofit.Callback;

import rx.Observable;

public class NewsApi extends CoreApi {
    private final static String TAG = NewsApi.class.getSimpleName();

    private static NewsApi sInstance;

    private final NewsManager mModule = new NewsManager();

    public Observable<Config> config() {
        return observable(new Callable<Config>() {
            @Override
            public Config call() throws Exception {
                // Clearing the table before saving ensures it holds only the newest Config.
                Config config = mModule.getConfig();
                Dao configDao = DbHelper.obtainDao(Config.class);
                configDao.deleteBuilder().delete();
                configDao.createOrUpdate(config);
                return config;
            }
        }, Config.class);
    }

    /**
     * Runs synchronously on the caller's thread and returns null when there is neither a network
     * result nor a cached row.
     */
    public NewsResponse getNews() {
        NewsResponse response = null;
        if (OrganizerApp.isConnected()) {
            try {
                NewsResponse news = mModule.getNews(null);
                Dao newsDao = DbHelper.obtainDao(NewsResponse.class);
                // The whole table is emptied, so the cache keeps only the most recent response. If
                // the save below throws after this delete, the fallback finds no rows and returns
                // null.
                newsDao.deleteBuilder().delete();
                newsDao.createOrUpdate(news);
                return news;
            } catch (Exception e) {
                // Any failure, from the network or from the database, is logged and control falls
                // through to the cached copy.
                Logger.e(TAG, e.getMessage(), e);
            }
        }
        // responseIterator stays null if the query throws, so the check below also covers a query
        // that failed.
        Iterator<NewsResponse> responseIterator = null;
        try {
            responseIterator = DbHelper.obtainDao(NewsResponse.class).queryForAll().iterator();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        if (responseIterator != null && responseIterator.hasNext()) {
            // Only the first stored row is used; the clear-before-save step above keeps at most
            // one in normal use.
            response = responseIterator.next();
        }
        return response;
    }

    public Observable<NewsResponse> getNewsWithCategory(final String categoryId) {
        return observable(new Callable<NewsResponse>() {
            @Override
            public NewsResponse call() throws Exception {
                // Unlike getNews, a category result is neither cached nor used as a fallback.
                return mModule.getNews(categoryId);
            }
        }, NewsResponse.class);
    }

    public Observable<NewsResponse> search(final String search, final Integer page, final String order) {
        return observable(new Callable<NewsResponse>() {
            @Override
            public NewsResponse call() throws Exception {
                return mModule.getSearch(search, page, order);
            }
        }, NewsResponse.class);
    }

    /**
     * The result or the error is delivered to the Retrofit callback, and nothing is saved to the
     * database.
     */
    public void getNewsAsync(Callback<NewsResponse> pCallback) {
        mModule.getNewsAsync(pCallback);
    }

    @Override
    protected <T> T offlineMessage(Class<T> pApiResponseClass) {
        return null;
    }

    public Observable<News> getDocument(final Links.LinkData pData) {
        return observable(new Callable<News>() {
            @Override
            public News call() throws Exception {
                // intFree() turns the link's free flag into the int that the isFree query
                // parameter expects.
                return mModule.getDocument(pData.docId, pData.intFree());
            }
        }, News.class);
    }
}
