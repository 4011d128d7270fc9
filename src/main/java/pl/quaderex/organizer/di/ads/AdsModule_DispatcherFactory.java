/*
 * Hands out ads dispatchers by calling the module's dispatcher method on each get, without caching
 * here, and turns a null result into a NullPointerException.
 */
package pl.quaderex.organizer.di.ads;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.quaderex.organizer.utils.ads.AdsDispatcher;

public final class AdsModule_DispatcherFactory implements Factory<AdsDispatcher> {
  private final AdsModule module;

  public AdsModule_DispatcherFactory(AdsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AdsDispatcher get() {  
    return Preconditions.checkNotNull(
        module.dispatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation path equal to calling the constructor with the same module.
   */
  public static Factory<AdsDispatcher> create(AdsModule module) {  
    return new AdsModule_DispatcherFactory(module);
  }

}
