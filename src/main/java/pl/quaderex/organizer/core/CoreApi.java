/*
 * Base for API classes that wrap a blocking call in an RxJava Observable. On each subscription the
 * call runs on a new thread, and its result or exception is delivered on the Android main thread.
 * Without a connection, a response supplied by the subclass is emitted instead of the real one.
 */
package pl.quaderex.organizer.core;

import java.util.concurrent.Callable;

import pl.quaderex.organizer.app.OrganizerApp;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class CoreApi {

    // Without a connection, emits the offline response and completes instead of calling the API.
    private <T> boolean offline(Subscriber<? super T> pSubscriber, Class<T> pApiResponseClass) {
        if (!OrganizerApp.isConnected()) {
            pSubscriber.onNext(offlineMessage(pApiResponseClass));
            pSubscriber.onCompleted();
            return true;
        }
        return false;
    }

    public static Observable async(Observable pObservable) {
        return pObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Subclasses return the object emitted in place of a real response when the device is offline.
     */
    protected abstract <T> T offlineMessage(Class<T> pApiResponseClass);

    protected <T> Observable<T> observable(Callable<T> pApiCall, Class<T> pApiResponseClass) {
        return validObservable(pApiCall, pApiResponseClass);
    }

    protected <T> Observable<T> validObservable(final Callable<T> apiCall, final Class<T> pApiResponseClass) {
        return async(
                Observable.create(new Observable.OnSubscribe<T>() {
                    @Override
                    public void call(Subscriber<? super T> subscriber) {
                        // The connectivity check runs at subscription time on the background
                        // thread, not when the Observable is built, so each resubscription checks
                        // again.
                        if (!offline(subscriber, pApiResponseClass)) {
                            try {
                                subscriber.onNext(apiCall.call());
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                // Any exception thrown by the call ends the stream with onError
                                // and no value.
                                subscriber.onError(e);
                            }
                        }
                    }
                })
        );
    }
}
