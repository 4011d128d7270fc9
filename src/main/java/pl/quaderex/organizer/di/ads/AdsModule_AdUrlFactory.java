/*
 * Produces the ads URL on demand: each get fetches the base address from its provider and passes
 * it to the module's adUrl method. This class caches nothing itself.
 */
package pl.quaderex.organizer.di.ads;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdsModule_AdUrlFactory implements Factory<String> {
  private final AdsModule module;

  private final Provider<String> serverUrlProvider;

  public AdsModule_AdUrlFactory(
      AdsModule module, Provider<String> serverUrlProvider) {
    // These asserts run only when the JVM enables assertions, so null arguments can otherwise pass
    // here.
    assert module != null;
    this.module = module;
    assert serverUrlProvider != null;
    this.serverUrlProvider = serverUrlProvider;
  }

  @Override
  public String get() {  
    // A null from the module becomes a NullPointerException with this message instead of a
    // returned value.
    return Preconditions.checkNotNull(
        module.adUrl(serverUrlProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(
      AdsModule module, Provider<String> serverUrlProvider) {  
    return new AdsModule_AdUrlFactory(module, serverUrlProvider);
  }

}
