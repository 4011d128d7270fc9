/*
 * Wires the favourites feature: a fixed server address feeds a REST service interface built
 * through ServerImpl's Gson adapter, which in turn backs a FavManagerImpl, and two named flags
 * return fixed booleans. The parameters set the order of resolution: address first, then service,
 * then manager.
 */
package pl.quaderex.organizer.di.favourites;

import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.quaderex.organizer.dao.ServerImpl;
import pl.quaderex.organizer.dao.favourites.FavManager;
import pl.quaderex.organizer.dao.favourites.FavManagerImpl;
import pl.quaderex.organizer.dao.favourites.FavService;

@dagger.Module
public class FavModule {

    @Provides @Named("serverUrl")
    public String serverUrl() {
        // Unlike the ads module, no system property can override this address.
        return "https://news-server.example";
    }

    @Provides
    @Singleton
    FavService service(@Named("serverUrl") String serverUrl) {
        return ServerImpl.getGsonRestAdapter(serverUrl).create(FavService.class);
    }

    @Inject
    @Provides
    @Singleton
    FavManager module(FavService service) {
        return new FavManagerImpl(service);
    }

    @Provides @Named("show_in_browser_fragment")
    boolean shouldShowInBrowser() {
        return true;
    }

    @Provides @Named("search_in_favs")
    boolean showSearch() {
        return false;
    }

}
