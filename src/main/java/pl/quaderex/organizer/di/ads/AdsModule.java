/*
 * Supplies the ads wiring for dependency injection: a base server address, an ads URL built by
 * appending a string resource to that address, and one dispatcher scoped as a singleton. The URL
 * method takes the base address as its input, so the base is resolved first.
 */
package pl.quaderex.organizer.di.ads;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.ServerImpl;
import pl.quaderex.organizer.utils.ads.AdsDispatcher;
import pl.quaderex.organizer.utils.ads.AdsDispatcherImpl;

@dagger.Module
public class AdsModule {

    @Provides
    @Named("ads_serverUrl")
    public String serverUrl() {
        // A system property under ServerImpl's key, when set, overrides this fixed default
        // address.
        return System.getProperty(ServerImpl.SERVER_PROPERTY, "https://news-server.example");
    }

    @Provides
    @Named("ad_url")
    @Singleton
    public String adUrl(@Named("ads_serverUrl") String serverUrl) {
        return serverUrl + OrganizerApp.getApp().getString(R.string.ads_endpoint);
    }

    @Provides
    @Singleton
    AdsDispatcher dispatcher() {
        return new AdsDispatcherImpl();
    }

}
