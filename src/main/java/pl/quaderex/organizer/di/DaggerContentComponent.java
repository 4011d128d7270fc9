/*
 * Implements ContentComponent by building, once in the constructor, a graph of providers from
 * FavModule and AdsModule plus one members injector per screen; each inject call then hands the
 * target to its injector. Providers wrapped in ScopedProvider compute their value once and reuse
 * it, so FavService, FavManager, the ad URL and AdsDispatcher are shared by all screens injected
 * through this component. The unscoped providers ask their module again on each call. The Builder
 * supplies the two modules, and initialize must create each provider before the ones that take it
 * as input.
 */
package pl.quaderex.organizer.di;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import pl.quaderex.organizer.dao.favourites.FavManager;
import pl.quaderex.organizer.dao.favourites.FavService;
import pl.quaderex.organizer.di.ads.AdsModule;
import pl.quaderex.organizer.di.ads.AdsModule_AdUrlFactory;
import pl.quaderex.organizer.di.ads.AdsModule_DispatcherFactory;
import pl.quaderex.organizer.di.ads.AdsModule_ServerUrlFactory;
import pl.quaderex.organizer.di.favourites.FavModule;
import pl.quaderex.organizer.di.favourites.FavModule_ModuleFactory;
import pl.quaderex.organizer.di.favourites.FavModule_ServerUrlFactory;
import pl.quaderex.organizer.di.favourites.FavModule_ServiceFactory;
import pl.quaderex.organizer.di.favourites.FavModule_ShouldShowInBrowserFactory;
import pl.quaderex.organizer.di.favourites.FavModule_ShowSearchFactory;
import pl.quaderex.organizer.main.ads.FullscreenAdsActivity;
import pl.quaderex.organizer.main.ads.FullscreenAdsActivity_MembersInjector;
import pl.quaderex.organizer.main.browser.BrowserFragment;
import pl.quaderex.organizer.main.browser.BrowserFragment_MembersInjector;
import pl.quaderex.organizer.main.favourites.FavouritesActivity;
import pl.quaderex.organizer.main.favourites.FavouritesActivity_MembersInjector;
import pl.quaderex.organizer.main.favourites.FavouritesFragment;
import pl.quaderex.organizer.main.favourites.FavouritesFragment_MembersInjector;
import pl.quaderex.organizer.main.login.LoginActivity;
import pl.quaderex.organizer.main.login.LoginActivity_MembersInjector;
import pl.quaderex.organizer.main.news.NewsDetailsFragment;
import pl.quaderex.organizer.main.news.NewsDetailsFragment_MembersInjector;
import pl.quaderex.organizer.main.news.PushEmptyNewsActivity;
import pl.quaderex.organizer.main.search.SearchDetailsFragment;
import pl.quaderex.organizer.main.search.SearchDetailsFragment_MembersInjector;
import pl.quaderex.organizer.main.splash.InforSplashActivity;
import pl.quaderex.organizer.main.splash.InforSplashActivity_MembersInjector;
import pl.quaderex.organizer.utils.ads.AdsDispatcher;

public final class DaggerContentComponent implements ContentComponent {
  /**
   * Unscoped, so FavModule is asked for the flag each time a FavouritesActivity is injected.
   */
  private Provider<Boolean> showSearchProvider;
  private MembersInjector<FavouritesActivity> favouritesActivityMembersInjector;
  /**
   * Favourites server URL. It is only consumed when serviceProvider first builds the FavService.
   */
  private Provider<String> serverUrlProvider;
  private Provider<FavService> serviceProvider;
  private Provider<FavManager> moduleProvider;
  private MembersInjector<NewsDetailsFragment> newsDetailsFragmentMembersInjector;
  private MembersInjector<FavouritesFragment> favouritesFragmentMembersInjector;
  private MembersInjector<SearchDetailsFragment> searchDetailsFragmentMembersInjector;
  private Provider<Boolean> shouldShowInBrowserProvider;
  private MembersInjector<BrowserFragment> browserFragmentMembersInjector;
  /**
   * Server URL from AdsModule, kept apart from the favourites serverUrlProvider of the same type.
   * It only feeds adUrlProvider.
   */
  private Provider<String> serverUrlProvider2;
  private Provider<String> adUrlProvider;
  private MembersInjector<FullscreenAdsActivity> fullscreenAdsActivityMembersInjector;
  private Provider<AdsDispatcher> dispatcherProvider;
  private MembersInjector<InforSplashActivity> inforSplashActivityMembersInjector;
  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which ensures both modules are non-null
   * before initialize reads them.
   */
  private DaggerContentComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Shortcut for a component with default FavModule and AdsModule instances.
   */
  public static ContentComponent create() {  
    return builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    this.showSearchProvider = FavModule_ShowSearchFactory.create(builder.favModule);
    this.favouritesActivityMembersInjector = FavouritesActivity_MembersInjector.create(showSearchProvider);
    this.serverUrlProvider = FavModule_ServerUrlFactory.create(builder.favModule);
    // Scoped: FavService is built on first request from the URL supplied at that moment and reused
    // afterwards, so later URL values from FavModule do not reach it.
    this.serviceProvider = ScopedProvider.create(FavModule_ServiceFactory.create(builder.favModule, serverUrlProvider));
    this.moduleProvider = ScopedProvider.create(FavModule_ModuleFactory.create(builder.favModule, serviceProvider));
    this.newsDetailsFragmentMembersInjector = NewsDetailsFragment_MembersInjector.create(moduleProvider);
    // FavouritesFragment receives the shared FavService directly, while the news, search and
    // browser fragments get the FavManager built on top of it.
    this.favouritesFragmentMembersInjector = FavouritesFragment_MembersInjector.create(serviceProvider);
    this.searchDetailsFragmentMembersInjector = SearchDetailsFragment_MembersInjector.create(moduleProvider);
    this.shouldShowInBrowserProvider = FavModule_ShouldShowInBrowserFactory.create(builder.favModule);
    this.browserFragmentMembersInjector = BrowserFragment_MembersInjector.create(moduleProvider, shouldShowInBrowserProvider);
    this.serverUrlProvider2 = AdsModule_ServerUrlFactory.create(builder.adsModule);
    this.adUrlProvider = ScopedProvider.create(AdsModule_AdUrlFactory.create(builder.adsModule, serverUrlProvider2));
    this.fullscreenAdsActivityMembersInjector = FullscreenAdsActivity_MembersInjector.create(adUrlProvider);
    // One AdsDispatcher, created on first use, is shared by the splash and login screens.
    this.dispatcherProvider = ScopedProvider.create(AdsModule_DispatcherFactory.create(builder.adsModule));
    this.inforSplashActivityMembersInjector = InforSplashActivity_MembersInjector.create(dispatcherProvider);
    this.loginActivityMembersInjector = LoginActivity_MembersInjector.create(dispatcherProvider);
  }

  @Override
  public void inject(FavouritesActivity target) {  
    favouritesActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(NewsDetailsFragment target) {  
    newsDetailsFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FavouritesFragment target) {  
    favouritesFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SearchDetailsFragment target) {  
    searchDetailsFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BrowserFragment target) {  
    browserFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FullscreenAdsActivity target) {  
    fullscreenAdsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(PushEmptyNewsActivity target) {  
    // PushEmptyNewsActivity has no injector field, and the no-op injector leaves the target
    // unchanged.
    MembersInjectors.<PushEmptyNewsActivity>noOp().injectMembers(target);
  }

  @Override
  public void inject(InforSplashActivity target) {  
    inforSplashActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LoginActivity target) {  
    loginActivityMembersInjector.injectMembers(target);
  }

  public static final class Builder {
    private FavModule favModule;
    private AdsModule adsModule;
  
    private Builder() {  
    }
  
    /**
     * Any module not supplied is replaced by a freshly constructed default before the component is
     * built.
     */
    public ContentComponent build() {  
      if (favModule == null) {
        this.favModule = new FavModule();
      }
      if (adsModule == null) {
        this.adsModule = new AdsModule();
      }
      return new DaggerContentComponent(this);
    }
  
    public Builder favModule(FavModule favModule) {  
      // checkNotNull throws NullPointerException for null, so passing null cannot be used to fall
      // back to the default module.
      this.favModule = Preconditions.checkNotNull(favModule);
      return this;
    }
  
    public Builder adsModule(AdsModule adsModule) {  
      this.adsModule = Preconditions.checkNotNull(adsModule);
      return this;
    }
  }
}
