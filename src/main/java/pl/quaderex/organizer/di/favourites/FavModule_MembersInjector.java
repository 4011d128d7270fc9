/*
 * Applies method injection to a FavModule instance: it fetches a FavService from its provider and
 * passes it to the module's module method, discarding the manager that call returns.
 */
package pl.quaderex.organizer.di.favourites;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.quaderex.organizer.dao.favourites.FavService;

public final class FavModule_MembersInjector implements MembersInjector<FavModule> {
  private final Provider<FavService> serviceProvider;

  public FavModule_MembersInjector(
      Provider<FavService> serviceProvider) {
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  public static MembersInjector<FavModule> create(
      Provider<FavService> serviceProvider) {  
    return new FavModule_MembersInjector(serviceProvider);
  }

  @Override
  public void injectMembers(FavModule instance) {  
    // Only injectMembers rejects a null instance up front; the static injectModule has no such
    // check and fails on the method call instead.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.module(serviceProvider.get());
  }

  /**
   * Same call as injectMembers, but with the provider passed per call instead of held in a field.
   */
  public static void injectModule(FavModule instance, Provider<FavService> serviceProvider) {  
    instance.module(serviceProvider.get());
  }

}
