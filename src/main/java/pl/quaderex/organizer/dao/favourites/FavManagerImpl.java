/*
 * Implements favourites on top of a Retrofit FavService, sending the stored user token with each
 * request. Each operation runs only when AuthManager reports a logged-in user. It sends the
 * request on a new thread, maps the response to a Boolean meaning whether the item is a favourite
 * after the call, and delivers that to the callbacks on the Android main thread. When no user is
 * logged in, the methods return null instead of a Subscription, and add and delete also show a
 * login toast. The logging methods send analytics only for results showing that the requested
 * change took effect.
 */
package pl.quaderex.organizer.dao.favourites;

import android.widget.Toast;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.NewsResponse;
import pl.quaderex.organizer.dao.user.ApiResponse;
import pl.quaderex.organizer.statistics.AnalyticsHandler;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FavManagerImpl implements FavManager {

    private final FavService mService;

    public FavManagerImpl(FavService service) {
        mService = service;
    }

    @Override
    public Subscription isFavourite(String inforId, Action1<Boolean> onNext, Action1<Throwable> onError) {
        // When logged out this returns null without showing a toast, unlike add and delete.
        if (AuthManager.isLogged()) {
            return mService.isFavourite(AuthManager.getCurrentUserToken(), inforId)
                    .map(new Func1<NewsResponse, Boolean>() {
                        @Override
                        public Boolean call(NewsResponse newsResponse) {
                            // The clipboard query is filtered by inforid, so any document found
                            // means the item is a favourite; a null response counts as false.
                            return newsResponse != null && newsResponse.getDocumentsFound() > 0;
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onNext, onError);
        }
        // Callers receive null here, so they need a null check before unsubscribing.
        return null;
    }

    @Override
    public Subscription deleteFavourite(String inforId, Action1<Boolean> onNext, Action1<Throwable> onError) {
        if (AuthManager.isLogged()) {
            return mService.deleteFavourite(AuthManager.getCurrentUserToken(), inforId)
                    .map(delToBoolean())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onNext, onError);
        } else {
            // The toast uses the application instance as its context, so no activity is required.
            Toast.makeText(OrganizerApp.getInstance(), R.string.favourites_login, Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Maps a delete response to whether the item is still a favourite: status OK gives false and
     * any other status gives true. logDelToAnalytics logs only on false, so only confirmed
     * removals are recorded.
     */
    private Func1<? super ApiResponse, Boolean> delToBoolean() {
        return new Func1<ApiResponse, Boolean>() {
            @Override
            public Boolean call(ApiResponse apiResponse) {
                if (apiResponse.getStatus() == ApiResponse.OK) {
                    return false;
                } else {
                    return true;
                }
            }
        };
    }

    @Override
    public void logAddToAnalytics(Boolean favourite) {
        // Sends the add action only for true, which addToBoolean produces only when the server
        // answered OK.
        if (favourite) {
            AnalyticsHandler.sendAction(OrganizerApp.getInstance(), AnalyticsHandler.ACTION_FAVOURITES_ADD);
        }
    }

    @Override
    public void logDelToAnalytics(Boolean favourite) {
        if (!favourite) {
            AnalyticsHandler.sendAction(OrganizerApp.getInstance(), AnalyticsHandler.ACTION_FAVOURITES_REMOVE);
        }
    }

    @Override
    public Subscription addFavourite(String inforId, Action1<Boolean> onNext, Action1<Throwable> onError) {
        if (AuthManager.isLogged()) {
            return mService.addFavourite(AuthManager.getCurrentUserToken(), inforId)
                    .map(addToBoolean())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onNext, onError);
        } else {
            Toast.makeText(OrganizerApp.getInstance(), R.string.favourites_login, Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Maps an add response to whether the item is now a favourite: OK gives true and any other
     * status gives false.
     */
    private Func1<? super ApiResponse, Boolean> addToBoolean() {
        return new Func1<ApiResponse, Boolean>() {
            @Override
            public Boolean call(ApiResponse apiResponse) {
                if (apiResponse.getStatus() == ApiResponse.OK) {
                    return true;
                } else {
                    return false;
                }
            }
        };
    }
}
