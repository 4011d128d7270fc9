/*
 * A Dagger members injector for FavouritesActivity. create wraps the provider. injectMembers reads
 * a fresh Boolean from the provider on each call and unboxes it into showSearch.
 */
package pl.quaderex.organizer.main.favourites;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets FavouritesActivity.showSearch from its provider on each injection.
 */
public final class FavouritesActivity_MembersInjector implements MembersInjector<FavouritesActivity> {
  private final Provider<Boolean> showSearchProvider;

  public FavouritesActivity_MembersInjector(Provider<Boolean> showSearchProvider) {  
    assert showSearchProvider != null;
    this.showSearchProvider = showSearchProvider;
  }

  public static MembersInjector<FavouritesActivity> create(Provider<Boolean> showSearchProvider) {  
      return new FavouritesActivity_MembersInjector(showSearchProvider);
  }

  @Override
  public void injectMembers(FavouritesActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The value is unboxed here, so a provider that returns null would throw.
    instance.showSearch = showSearchProvider.get();
  }

  /**
   * A static form that sets only this field, with no null check on instance.
   */
  public static void injectShowSearch(FavouritesActivity instance, Provider<Boolean> showSearchProvider) {
    instance.showSearch = showSearchProvider.get();
  }
}
