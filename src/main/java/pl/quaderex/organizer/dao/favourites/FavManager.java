/*
 * Declares favourites operations keyed by inforid that report a Boolean or an error through
 * callbacks and return a Subscription, plus analytics hooks that take that Boolean.
 */
package pl.quaderex.organizer.dao.favourites;

import rx.Subscription;
import rx.functions.Action1;

public interface FavManager {
    Subscription isFavourite(String inforId, Action1<Boolean> onNext, Action1<Throwable> onError);

    Subscription deleteFavourite(String inforId, Action1<Boolean> onNext, Action1<Throwable> onError);

    void logDelToAnalytics(Boolean favourite);

    void logAddToAnalytics(Boolean favourite);

    Subscription addFavourite(String inforId, Action1<Boolean> onNext, Action1<Throwable> onError);
}
