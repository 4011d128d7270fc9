/*
 * Fetches the news list in the background, stores it, and sets the launcher badge to the number of
 * unread items. onHandleIntent calls the news manager directly and sends either the result or a
 * RetrofitError through one callback object. On success the news is written to the database, the
 * unread count is read back and the badge is updated. On failure nothing happens.
 */
package pl.quaderex.organizer.service;

import android.app.IntentService;
import android.content.Intent;

import pl.quaderex.organizer.dao.DatabaseHandler;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.dao.news.NewsManager;
import pl.quaderex.organizer.utils.Logger;
import pl.quaderex.organizer.utils.ShortcutBadgerHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateAlarmService extends IntentService {

    private final static String TAG = UpdateAlarmService.class.getSimpleName();

    /**
     * The name argument is ignored; both constructors use TAG as the worker thread name.
     */
    public UpdateAlarmService(String name) {
        super(TAG);
    }

    public UpdateAlarmService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.e(TAG, "onHandleIntent");
        // The request blocks, so the callback has run before the service stops.
        Callback<NewsResponse> callback = getNewsCallback();
        try {
            // A null Response is passed because success never reads it.
            callback.success(new NewsManager().getNews(null), null);
        } catch (RetrofitError error) {
            callback.failure(error);
        }
    }

    private Callback<NewsResponse> getNewsCallback() {
        return new Callback<NewsResponse>() {
            @Override
            public void success(NewsResponse news, Response response) {
                // A null body is skipped, so the stored news and the badge keep their previous
                // state.
                if (news != null) {
                    refreshList(news);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
    }

    private void refreshList(NewsResponse newsList) {
        // The count is read after updateNews, so the badge reflects the news just stored.
        DatabaseHandler.getInstance().updateNews(newsList.getNewsList());
        int count = DatabaseHandler.getInstance().getUnreadNewsCount();
        ShortcutBadgerHandler.getInstance().setBadges(this,count);
    }
}
