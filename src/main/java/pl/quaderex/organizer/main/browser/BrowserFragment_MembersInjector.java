/*
 * Fills BrowserFragment's injected fields from two Providers: module gets the FavManager and
 * showFav gets the Boolean.
 */
package pl.quaderex.organizer.main.browser;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.quaderex.organizer.dao.favourites.FavManager;

public final class BrowserFragment_MembersInjector implements MembersInjector<BrowserFragment> {
  private final Provider<FavManager> moduleProvider;

  private final Provider<Boolean> showFavProvider;

  public BrowserFragment_MembersInjector(
      Provider<FavManager> moduleProvider, Provider<Boolean> showFavProvider) {
    // These asserts run only when assertions are enabled, so otherwise a null provider surfaces at
    // first use.
    assert moduleProvider != null;
    this.moduleProvider = moduleProvider;
    assert showFavProvider != null;
    this.showFavProvider = showFavProvider;
  }

  @Override
  public void injectMembers(BrowserFragment instance) {
    // A null target fails fast with a message instead of failing at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.module = moduleProvider.get();
    // get() is called on each injection; a null Boolean would fail on unboxing into the primitive
    // field.
    instance.showFav = showFavProvider.get();
  }

  public static MembersInjector<BrowserFragment> create(
      Provider<FavManager> moduleProvider, Provider<Boolean> showFavProvider) {
    return new BrowserFragment_MembersInjector(moduleProvider, showFavProvider);
  }

  /**
   * Static helpers set one field each, for callers that inject fields separately.
   */
  public static void injectModule(
      BrowserFragment instance, Provider<FavManager> moduleProvider) {
    instance.module = moduleProvider.get();
  }

  public static void injectShowFav(BrowserFragment instance, Provider<Boolean> showFavProvider) {
    instance.showFav = showFavProvider.get();
  }
}
