/*
 * Builds the favourites manager on each get: it pulls a FavService from the supplied provider,
 * hands it to the module's module method and returns the FavManager produced, throwing a
 * NullPointerException with the message below if that method returns null.
 */
package pl.quaderex.organizer.di.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.quaderex.organizer.dao.favourites.FavManager;
import pl.quaderex.organizer.dao.favourites.FavService;

public final class FavModule_ModuleFactory implements Factory<FavManager> {
  private final FavModule module;

  private final Provider<FavService> serviceProvider;

  /**
   * Both arguments are checked only by assertions, which run solely when the JVM enables them.
   */
  public FavModule_ModuleFactory(
      FavModule module, Provider<FavService> serviceProvider) {
    assert module != null;
    this.module = module;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public FavManager get() {  
    return Preconditions.checkNotNull(
        module.module(serviceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FavManager> create(
      FavModule module, Provider<FavService> serviceProvider) {  
    return new FavModule_ModuleFactory(module, serviceProvider);
  }

}
