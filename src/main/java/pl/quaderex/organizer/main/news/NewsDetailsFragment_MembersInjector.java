/*
 * Assigns NewsDetailsFragment's module field from a FavManager provider, taking one value from the
 * provider per injection.
 */
package pl.quaderex.organizer.main.news;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.quaderex.organizer.dao.favourites.FavManager;

public final class NewsDetailsFragment_MembersInjector implements MembersInjector<NewsDetailsFragment> {
  private final Provider<FavManager> moduleProvider;

  /**
   * The assert only fires when assertions are enabled.
   */
  public NewsDetailsFragment_MembersInjector(Provider<FavManager> moduleProvider) {  
    assert moduleProvider != null;
    this.moduleProvider = moduleProvider;
  }

  public static MembersInjector<NewsDetailsFragment> create(Provider<FavManager> moduleProvider) {  
      return new NewsDetailsFragment_MembersInjector(moduleProvider);
  }

  @Override
  public void injectMembers(NewsDetailsFragment instance) {  
    // A null instance fails with a NullPointerException; the static injectModule below does no
    // such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.module = moduleProvider.get();
  }

  public static void injectModule(NewsDetailsFragment instance, Provider<FavManager> moduleProvider) {  
    instance.module = moduleProvider.get();
  }
}
