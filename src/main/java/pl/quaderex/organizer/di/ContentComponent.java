/*
 * Declares a singleton-scoped Dagger component that fills the injected fields of the favourites,
 * news, search, browser, ads, splash and login screens from FavModule and AdsModule.
 */
package pl.quaderex.organizer.di;

import dagger.Component;

import javax.inject.Singleton;

import pl.quaderex.organizer.di.ads.AdsModule;
import pl.quaderex.organizer.di.favourites.FavModule;
import pl.quaderex.organizer.main.ads.FullscreenAdsActivity;
import pl.quaderex.organizer.main.browser.BrowserFragment;
import pl.quaderex.organizer.main.favourites.FavouritesActivity;
import pl.quaderex.organizer.main.favourites.FavouritesFragment;
import pl.quaderex.organizer.main.login.LoginActivity;
import pl.quaderex.organizer.main.news.NewsDetailsFragment;
import pl.quaderex.organizer.main.news.PushEmptyNewsActivity;
import pl.quaderex.organizer.main.search.SearchDetailsFragment;
import pl.quaderex.organizer.main.splash.InforSplashActivity;

@Singleton
@Component(modules = { FavModule.class, AdsModule.class })
public interface ContentComponent {
    void inject(FavouritesActivity target);

    void inject(NewsDetailsFragment target);

    void inject(FavouritesFragment target);

    void inject(SearchDetailsFragment target);

    void inject(BrowserFragment target);

    void inject(FullscreenAdsActivity target);

    void inject(PushEmptyNewsActivity target);

    void inject(InforSplashActivity target);

    void inject(LoginActivity target);
}
