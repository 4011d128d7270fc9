/*
 * Builds a Retrofit service for the news endpoints against a fixed base URL and passes each call
 * straight to it. The return-typed methods block on the calling thread until the response has been
 * parsed by Gson, and getNewsAsync hands its callback to Retrofit instead.
 */
package pl.quaderex.organizer.dao.news;

import pl.quaderex.organizer.dao.ServerImpl;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.NewsResponse;

import retrofit.Callback;

public class NewsManager {
    private final NewsService mService;

    public NewsManager() {
        // The base URL is hard-coded, so a new rest adapter and service are created every time a
        // NewsManager is constructed.
        String serverUrl = "https://organizer-api.example";
        mService = ServerImpl.getGsonRestAdapter(serverUrl).create(NewsService.class);
    }

    public Config getConfig() {
        return mService.getConfig();
    }

    public NewsResponse getNews(String category) {
        return mService.getNews(category);
    }

    public NewsResponse getSearch(String search, Integer page, String pOrder) {
        return mService.getSearch(search, page, pOrder);
    }

    public void getNewsAsync(Callback<NewsResponse> pResponseCallback) {
        mService.getNewsAsync(pResponseCallback);
    }

    public News getDocument(String docId, int isFree) {
        return mService.getDocument(docId, isFree);
    }
}
