/*
 * Retrofit GET endpoints for the user's favourites clipboard, passing the token and, where needed,
 * an inforid as query parameters and returning RxJava Observables. getFavourites and isFavourite
 * share one path; isFavourite only adds the inforid filter.
 */
package pl.quaderex.organizer.dao.favourites;

import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.dao.user.ApiResponse;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface FavService {
    @GET("/mobile/user/SetClipboard")
    Observable<ApiResponse> addFavourite(@Query("token") String token, @Query("inforid") String inforId);

    @GET("/mobile/user/DelClipboard")
    Observable<ApiResponse> deleteFavourite(@Query("token") String token, @Query("inforid") String inforId);

    @GET("/mobile/user/GetClipboard")
    Observable<NewsResponse> getFavourites(@Query("token") String token);

    @GET("/mobile/user/GetClipboard")
    Observable<NewsResponse> isFavourite(@Query("token") String token, @Query("inforid") String inforId);
}
