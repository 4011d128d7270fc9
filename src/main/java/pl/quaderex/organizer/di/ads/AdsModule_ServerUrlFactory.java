/*
 * Returns the ads base server address by calling the module's serverUrl method on every get,
 * turning a null into a NullPointerException.
 */
package pl.quaderex.organizer.di.ads;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdsModule_ServerUrlFactory implements Factory<String> {
  private final AdsModule module;

  public AdsModule_ServerUrlFactory(AdsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {  
    return Preconditions.checkNotNull(
        module.serverUrl(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor, taking the same module.
   */
  public static Factory<String> create(AdsModule module) {  
    return new AdsModule_ServerUrlFactory(module);
  }

}
