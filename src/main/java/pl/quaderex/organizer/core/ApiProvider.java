/*
 * Supplies one shared pair of NewsApi and UserApi instances. The pair is created lazily on the
 * first obtain call through the Builder, which fills in any API not given with a new default
 * instance.
 */
package pl.quaderex.organizer.core;

import pl.quaderex.organizer.dao.news.NewsApi;
import pl.quaderex.organizer.dao.user.UserApi;

public class ApiProvider {
    private NewsApi newsApi;
    private UserApi userApi;
    private static ApiProvider sInstance;

    protected ApiProvider(NewsApi pNewsApi, UserApi pUserApi) {
        setNewsApi(pNewsApi);
        setUserApi(pUserApi);
    }

    public static ApiProvider obtain() {
        return getInstance();
    }

    private static ApiProvider getInstance() {
        // The first call builds the provider with default APIs; later calls return that same
        // object, whose APIs the setters can swap.
        if (sInstance == null) {
            sInstance = new ApiProvider.Builder()
                    .build();
        }
        return sInstance;
    }

    public NewsApi newsApi() {
        return newsApi;
    }

    public void setNewsApi(NewsApi pNewsApi) {
        newsApi = pNewsApi;
    }

    public UserApi userApi() {
        return userApi;
    }

    public void setUserApi(UserApi pUserApi) {
        userApi = pUserApi;
    }

    public static class Builder {
        private NewsApi newsApi;
        private UserApi userApi;

        public Builder userApi(UserApi pApi) {
            userApi = pApi;
            return this;
        }

        public Builder newsApi(NewsApi pApi) {
            newsApi = pApi;
            return this;
        }

        public ApiProvider build() {
            // An API left unset becomes a new default instance, so build never passes null to the
            // constructor.
            if (newsApi == null) {
                newsApi = new NewsApi();
            }

            if (userApi == null) {
                userApi = new UserApi();
            }

            return new ApiProvider(newsApi, userApi);
        }
    }
}
