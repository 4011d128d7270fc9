/*
 * A Dagger members injector for FavouritesFragment. create wraps the FavService provider.
 * injectMembers asks the provider for a service on each call and stores it in the fragment's
 * service field.
 */
package pl.quaderex.organizer.main.favourites;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.quaderex.organizer.dao.favourites.FavService;

/**
 * Sets FavouritesFragment.service from its provider on each injection.
 */
public final class FavouritesFragment_MembersInjector implements MembersInjector<FavouritesFragment> {
  private final Provider<FavService> serviceProvider;

  public FavouritesFragment_MembersInjector(Provider<FavService> serviceProvider) {  
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  public static MembersInjector<FavouritesFragment> create(Provider<FavService> serviceProvider) {  
      return new FavouritesFragment_MembersInjector(serviceProvider);
  }

  @Override
  public void injectMembers(FavouritesFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() on each injection, so whether the instance is shared depends on the provider.
    instance.service = serviceProvider.get();
  }

  /**
   * A static form that sets only this field, with no null check on instance.
   */
  public static void injectService(FavouritesFragment instance, Provider<FavService> serviceProvider) {
    instance.service = serviceProvider.get();
  }
}
