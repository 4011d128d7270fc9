/*
 * Declares the Retrofit endpoints for news, config, document and search. Methods with a return
 * type are synchronous, and the one with a void return and a Callback parameter runs
 * asynchronously.
 */
package pl.quaderex.organizer.dao.news;

import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.model.NewsResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface NewsService {
    @GET("/mobile/GetConfig")
    public Config getConfig();

    @GET("/mobile/GetNews")
    public NewsResponse getNews(@Query("category") String category);

    @GET("/mobile/GetDocument")
    public News getDocument(@Query("docId") String docId, @Query("isFree") Integer isFree);

    @GET("/mobile/GetNews")
    public void getNewsAsync(Callback<NewsResponse> pCallback);

    @GET("/mobile/GetSearch")
    public NewsResponse getSearch(@Query("search") String search, @Query("page") Integer page, @Query("order") String order);
}
