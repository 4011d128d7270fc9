/*
 * Returns the favourites server address from the module's serverUrl method on each get, turning a
 * null into a NullPointerException.
 */
package pl.quaderex.organizer.di.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FavModule_ServerUrlFactory implements Factory<String> {
  private final FavModule module;

  public FavModule_ServerUrlFactory(FavModule module) {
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
  public static Factory<String> create(FavModule module) {  
    return new FavModule_ServerUrlFactory(module);
  }

}
