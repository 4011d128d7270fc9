/*
 * Creates the favourites REST service: each get takes the server address from its provider, passes
 * it to the module's service method and returns the result, turning a null into a
 * NullPointerException.
 */
package pl.quaderex.organizer.di.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.quaderex.organizer.dao.favourites.FavService;

public final class FavModule_ServiceFactory implements Factory<FavService> {
  private final FavModule module;

  /**
   * Supplies the address string, and its get is called again on every get of this factory.
   */
  private final Provider<String> serverUrlProvider;

  public FavModule_ServiceFactory(
      FavModule module, Provider<String> serverUrlProvider) {
    assert module != null;
    this.module = module;
    assert serverUrlProvider != null;
    this.serverUrlProvider = serverUrlProvider;
  }

  @Override
  public FavService get() {  
    return Preconditions.checkNotNull(
        module.service(serverUrlProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FavService> create(
      FavModule module, Provider<String> serverUrlProvider) {  
    return new FavModule_ServiceFactory(module, serverUrlProvider);
  }

}
