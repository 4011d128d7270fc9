/*
 * Sets SearchDetailsFragment.module to a FavManager taken from the given Provider. The instance
 * method rejects a null fragment with a NullPointerException; the static injectModule does the
 * same assignment without that check.
 */
package pl.quaderex.organizer.main.search;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.quaderex.organizer.dao.favourites.FavManager;

public final class SearchDetailsFragment_MembersInjector implements MembersInjector<SearchDetailsFragment> {
  private final Provider<FavManager> moduleProvider;

  public SearchDetailsFragment_MembersInjector(Provider<FavManager> moduleProvider) {  
    assert moduleProvider != null;
    this.moduleProvider = moduleProvider;
  }

  public static MembersInjector<SearchDetailsFragment> create(Provider<FavManager> moduleProvider) {  
      return new SearchDetailsFragment_MembersInjector(moduleProvider);
  }

@Override
  public void injectMembers(SearchDetailsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the Provider again, so whether fragments share one FavManager depends on how
    // it is provided.
    instance.module = moduleProvider.get();
  }

  public static void injectModule(SearchDetailsFragment instance, Provider<FavManager> moduleProvider) {  
    instance.module = moduleProvider.get();
  }
}
