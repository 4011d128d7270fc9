package pl.quaderex.organizer.di.ads;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for "ad_url" that keeps no instance, so every get() calls adUrl again and re-reads the
 * server URL provider.
 */
public final class AdsModule_AdUrlFactory implements Factory<String> {
  private final AdsModule module;

  private final Provider<String> urlProvider;

  public AdsModule_AdUrlFactory(
      AdsModule module, Provider<String> urlProvider) {
    // These asserts run only with assertions enabled; otherwise a null is stored and fails later
    // in get().
    assert module != null;
    this.module = module;
    assert urlProvider != null;
    this.urlProvider = urlProvider;
  }

  @Override
  public String get() {  
    return Preconditions.checkNotNull(
        module.adUrl(urlProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(
      AdsModule module, Provider<String> urlProvider) {  
    return new AdsModule_AdUrlFactory(module, urlProvider);
  }

}
